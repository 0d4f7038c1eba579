package FenraRel;

/**
 * The executor of a batch plan.
 */
class BatchStatementExecutor extends StatementExecutor
{
  BatchStatementExecutor(Context2 context, RowSourceFactory factory, QueryRequest request)
  {
    super(context, factory, request);
  }
}
