package FenraRel;

/**
 * A part of a certificate that may be absent, and its value.
 */
public class OptionalValue
{
  /**
   * Tells an absent part apart from a present part whose value is null.
   */
  public boolean present;
  public Object value;
}
