package FenraRel;

/**
 * How much detail a log line is: it is written when the Verbosity setting is at least its level.
 */
public enum LogLevel
{
  WARNING(1), INFO(2), COMMENTS(3);

  /**
   * A line is written when this is at most Verbosity, so a higher number needs more detail.
   */
  final int verbosity;

  LogLevel(int verbosity)
  {
    this.verbosity = verbosity;
  }
}
