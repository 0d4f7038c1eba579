package FenraRel;

/**
 * One X.509 certificate, read into its structure.
 */
public class CertificateHolder
{
  public CertificateStructure structure;

  public byte[] getEncoded()
  {
    // Returns the structure's own array, not a copy.
    return this.structure.encoded;
  }
}
