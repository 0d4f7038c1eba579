package FenraRel;

/**
 * Fetches the rows of a batch plan.
 */
public class BatchFetcher extends Fetcher<Context2>
{
  public BatchFetcher(Context2 context, RowSourceFactory factory, PlanNode plan, Object options)
  {
    super(context, factory, plan, options);
  }
}
