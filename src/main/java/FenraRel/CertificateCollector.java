package FenraRel;

/**
 * Receives certificates exported from a store, as PEM with their names.
 */
public interface CertificateCollector
{
  /**
   * Takes a single certificate per call, as PEM bytes with its subject, issuer and serial as text.
   */
  void addCertificate(byte[] pem, String subject, String issuer, String serialNumber, boolean trusted) throws Exception;
}
