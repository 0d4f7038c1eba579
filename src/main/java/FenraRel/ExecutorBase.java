package FenraRel;

/**
 * Runs a fetcher's plan in a context: start, then the fetch (or the direct run of a statement
 * that makes no rows).
 */
public abstract class ExecutorBase
{
  private final Object context;

  protected ExecutorBase(Object context)
  {
    this.context = context;
  }

  public Object execute(Fetcher fetcher) throws Exception
  {
    // start always runs first, before either branch.
    start(this.context);
    // DirectFetcher subclasses go to runDirect, and every other fetcher goes to run.
    return (fetcher instanceof DirectFetcher) ? runDirect((DirectFetcher)fetcher, this.context) : run(fetcher, this.context);
  }

  protected abstract void start(Object context);

  protected abstract Object run(Fetcher fetcher, Object context) throws Exception;

  protected abstract Object runDirect(DirectFetcher fetcher, Object context) throws Exception;
}
