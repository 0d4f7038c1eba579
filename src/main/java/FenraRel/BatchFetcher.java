package FenraRel;

/**
 * Fetches the rows of a batch plan.
 */
public class BatchFetcher extends Fetcher<StatementContext>
{
  public BatchFetcher(StatementContext context, RowSourceFactory factory, PlanNode plan, Object options)
  {
    // Adds nothing of its own; all behaviour comes from Fetcher.
    super(context, factory, plan, options);
  }
}
