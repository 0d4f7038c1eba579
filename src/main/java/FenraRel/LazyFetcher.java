package FenraRel;

/**
 * Fetches rows batch by batch as the reader asks for them.
 */
public class LazyFetcher extends Fetcher<StatementContext>
{
  public LazyFetcher(StatementContext context, RowSourceFactory factory, PlanNode plan, Object options)
  {
    // Only passes its arguments to Fetcher.
    super(context, factory, plan, options);
  }
}
