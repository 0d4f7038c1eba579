package FenraRel;

/**
 * A certificate of a store, with its subject, whether the store made it for a bare key, and its
 * thumbprints (lower-case hex of the encoding's MD5, SHA-1 and SHA-256).
 */
public class CertificateEntry
{
  public CertificateHolder certificate;
  public String subject;
  public boolean generated;
  /**
   * Empty, not null, until a label is given.
   */
  public String label = "";

  /**
   * Each thumbprint is computed afresh from the encoding on every call, so certificate must be set
   * first.
   */
  public String getMd5Thumbprint() { return CertUtils.fingerprint("MD5", this.certificate.getEncoded()); }
  public String getSha1Thumbprint() { return CertUtils.fingerprint("SHA1", this.certificate.getEncoded()); }
  public String getSha256Thumbprint() { return CertUtils.fingerprint("SHA256", this.certificate.getEncoded()); }
}
