package FenraRel;

/**
 * The logger to write to: the connection's, or one that writes nothing when it has none.
 */
public class LoggerFactory
{
  public static Logger2 get(Logger2 logger)
  {
    return logger != null ? logger : new NullLogger();
  }

  /** The logger of the connection's settings. */
  public static Logger2 getLogger(DataConnection connection)
  {
    return get(((TaskContext)connection).getLogger());
  }
}
