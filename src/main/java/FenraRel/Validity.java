package FenraRel;

/**
 * The period in which a certificate is valid.
 */
public class Validity
{
  /**
   * Both bounds start as new TimeValue objects rather than null.
   */
  public TimeValue notBefore = new TimeValue();
  public TimeValue notAfter = new TimeValue();
}
