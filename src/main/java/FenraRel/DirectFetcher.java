package FenraRel;

/**
 * A fetcher whose statement runs without producing rows.
 */
public abstract class DirectFetcher<C> extends Fetcher<C>
{
  /**
   * ExecutorBase sends fetchers of this type to runDirect instead of run.
   */
  protected DirectFetcher(C context, RowSourceFactory factory, PlanNode plan, Object options)
  {
    super(context, factory, plan, options);
  }
}
