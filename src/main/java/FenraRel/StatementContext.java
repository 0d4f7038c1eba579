package FenraRel;

/**
 * The context a statement runs in: its session, settings and evaluation.
 */
public class StatementContext extends EvalContext
{
  private final Session session;

  public StatementContext(Session session)
  {
    // The connection's task context must be a Config, or the cast throws ClassCastException.
    super((Config)session.getConnection().getTaskContext());
    this.session = session;
  }

  /**
   * Only the session is kept; the statement, logger and connection are looked up through it on
   * each call.
   */
  public SqlStatement getStatement() { return this.session.getStatement(); }
  public Session getEnvironment() { return this.session; }
  public Logger getLogger() { return this.session.getConnection().getTaskContext().getLogger(); }
  public ConnectionContext getConnectionContext(boolean create) { return getConnectionContext(); }

  /** Text compares without regard to case. */
  public boolean isIgnoreCase() { return true; }

  /** The connection's settings, as the options of a rewrite. */
  public Config getOptions() { return getTypeSystem(); }
}
