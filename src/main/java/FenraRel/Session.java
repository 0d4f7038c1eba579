package FenraRel;

/**
 * One statement run on a connection: the parsed statement, the connection, and where its trace
 * goes (the connection's log, when it has one).
 */
public class Session
{
  private final SqlStatement statement;
  private final ConnectionImpl connection;

  public Session(SqlStatement statement, ConnectionImpl connection)
  {
    this.statement = statement;
    this.connection = connection;
  }

  public SqlStatement getStatement() { return this.statement; }
  public ConnectionImpl getConnection() { return this.connection; }

  public Tracer getTracer()
  {
    return this.connection.getTaskContext().getLogger();
  }
}
