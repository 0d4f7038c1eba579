package FenraRel;

/**
 * A certificate's serial number: the bytes of its DER INTEGER.
 */
public class SerialNumber
{
  /**
   * Public and mutable. Null until set.
   */
  public byte[] bytes;
}
