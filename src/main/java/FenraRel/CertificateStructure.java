package FenraRel;

import java.security.cert.X509Certificate;

/**
 * An X.509 certificate (RFC 5280): the signed part, the signature algorithm, and the DER encoding.
 */
public class CertificateStructure
{
  public TbsCertificate tbs = new TbsCertificate();
  public AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
  /**
   * DER bytes of the whole certificate, which the thumbprints hash.
   */
  public byte[] encoded;
  public X509Certificate certificate;
}
