package FenraRel;

/**
 * The executor of a batch plan.
 */
class BatchStatementExecutor extends StatementExecutor
{
  BatchStatementExecutor(StatementContext context, RowSourceFactory factory, QueryRequest request)
  {
    // Adds nothing of its own; everything is passed to StatementExecutor.
    super(context, factory, request);
  }
}
