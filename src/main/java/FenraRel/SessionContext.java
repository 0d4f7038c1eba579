package FenraRel;

/**
 * The context of one execution of a session's statement, with its fetch size and limits.
 */
public class SessionContext extends StatementContext
{
  private final int fetchSize;
  private final FetchInfo fetchInfo;

  public SessionContext(Session session, int fetchSize, FetchInfo fetchInfo)
  {
    super(session);
    this.fetchSize = fetchSize;
    this.fetchInfo = fetchInfo;
  }

  public int getFetchSize() { return this.fetchSize; }
  public FetchInfo getFetchInfo() { return this.fetchInfo; }

  /**
   * The tracer must not be null.
   */
  public static void trace(String message, Tracer tracer)
  {
    tracer.trace(message);
  }
}
