package FenraRel;

/**
 * Checks of the conditions a call relies on.
 */
class Guard
{
  public static void check(boolean condition)
  {
    // Unchecked, so callers need no throws clause; the message does not name the failed condition.
    if (!condition) {
      throw new IllegalArgumentException("A required condition does not hold.");
    }
  }
}
