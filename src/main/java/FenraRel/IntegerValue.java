package FenraRel;

/**
 * An integer read from a certificate.
 */
public class IntegerValue
{
  /**
   * Public field, read and set directly by callers.
   */
  public int value;

  public IntegerValue(int value)
  {
    this.value = value;
  }
}
