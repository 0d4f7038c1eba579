package FenraRel;

/**
 * The logger to write to: the connection's, or one that writes nothing when it has none.
 */
public class LoggerFactory
{
  public static Logger2 get(Logger2 logger)
  {
    return logger != null ? logger : new Logger2(null, 0);
  }

  /** The connection's logger, or a NullLogger when it has none. */
  public static Logger2 getLogger(ConnectionImpl connection)
  {
    Logger2 logger = connection.getTaskContext().getLogger();
    return logger != null ? logger : new NullLogger();
  }
}
