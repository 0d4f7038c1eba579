package FenraRel;

/**
 * One statement run on a connection: the parsed statement, its named parameters, the connection,
 * and where its trace goes (the connection's log, when it has one).
 */
public class Session
{
  private final SqlStatement statement;
  private final ConnectionImpl connection;
  private final java.util.Hashtable<String, Object> namedParameters;

  public Session(SqlStatement statement, ConnectionImpl connection, java.util.Hashtable<String, Object> namedParameters)
  {
    this.statement = statement;
    this.connection = connection;
    // Held as given. Changes the caller makes to the table are seen here.
    this.namedParameters = namedParameters;
  }

  /** The values a client gave a procedure call's inputs by name. */
  public java.util.Hashtable<String, Object> getNamedParameters() { return this.namedParameters; }

  public SqlStatement getStatement() { return this.statement; }
  public ConnectionImpl getConnection() { return this.connection; }

  public Tracer getTracer()
  {
    // Read from the connection each time it is asked for, not kept on the session.
    return this.connection.getTaskContext().getLogger();
  }
}
