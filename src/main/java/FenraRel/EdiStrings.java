package FenraRel;

/**
 * String helpers of the EDI code.
 */
class EdiStrings
{
  /**
   * Segment names match regardless of case; null matches only null.
   */
  static boolean matches(String name, String other)
  {
    // equalsIgnoreCase already gives false for a null other, so only the null name needs its own
    // test.
    return name == null ? other == null : name.equalsIgnoreCase(other);
  }
}
