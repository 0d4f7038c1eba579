/*
 * Carries the context, row-source factory and plan a query's rows are fetched with, and hands
 * itself to an executor, which runs the fetch or, for a DirectFetcher, the direct statement.
 */
package FenraRel;

/**
 * Fetches the rows of a plan: given an executor, it runs it in its context.
 */
public abstract class Fetcher<C>
{
  private final C context;
  private final RowSourceFactory factory;
  private final PlanNode plan;
  /**
   * This stays null until setCursor is called.
   */
  private QueryCursor cursor;

  protected Fetcher(C context, RowSourceFactory factory, PlanNode plan, Object options)
  {
    this.context = context;
    this.factory = factory;
    this.plan = plan;
  }

  public C getContext() { return this.context; }
  public PlanNode getPlan() { return this.plan; }
  public RowSourceFactory getFactory() { return this.factory; }
  public QueryCursor getCursor() { return this.cursor; }
  public void setCursor(QueryCursor cursor) { this.cursor = cursor; }

  public void setExecutor(ExecutorBase executor) throws Exception
  {
    executor.execute(this);
  }
}
