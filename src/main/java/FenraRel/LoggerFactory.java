package FenraRel;

/**
 * The logger to write to: the connection's, or one that writes nothing when it has none.
 */
public class LoggerFactory
{
  public static Logger get(Logger logger)
  {
    // Callers never get null.
    return logger != null ? logger : new NullLogger();
  }

  /** The logger of the connection's settings. */
  public static Logger getLogger(DataConnection connection)
  {
    // The connection must be a TaskContext, or this cast fails.
    return get(((TaskContext)connection).getLogger());
  }
}
