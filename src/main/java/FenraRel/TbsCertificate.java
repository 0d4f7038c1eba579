package FenraRel;

import java.security.PublicKey;

/**
 * The signed part of an X.509 certificate: version (zero-based), serial number, issuer, validity,
 * subject, public key and extensions.
 */
public class TbsCertificate
{
  /**
   * This holds the zero-based value, so 2 stands for X.509 v3.
   */
  public OptionalValue version = new OptionalValue();
  public SerialNumber serialNumber = new SerialNumber();
  public CertificateName issuer = new CertificateName();
  public Validity validity = new Validity();
  public CertificateName subject = new CertificateName();
  public PublicKey publicKeyInfo;
  /**
   * Extensions are optional and may be absent.
   */
  public OptionalValue extensions = new OptionalValue();
}
