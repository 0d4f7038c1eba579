package FenraRel;

/**
 * A certificate as PEM bytes.
 */
public class EncodedCertificate
{
  private final byte[] data;

  public EncodedCertificate(byte[] data)
  {
    // Keeps the given array itself; getData hands back that same array.
    this.data = data;
  }

  public byte[] getData()
  {
    return this.data;
  }
}
