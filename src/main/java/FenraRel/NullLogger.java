package FenraRel;

/**
 * The logger of a connection without a Logfile: it writes nothing.
 */
public class NullLogger extends Logger
{
  public NullLogger()
  {
    // No target and level 0, so nothing is ever written.
    super(null, 0);
  }
}
