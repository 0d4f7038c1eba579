package FenraRel;

import javax.security.auth.x500.X500Principal;

/**
 * The issuer or subject name of a certificate.
 */
public class CertificateName
{
  /**
   * Public and mutable, and null until something assigns a principal.
   */
  public X500Principal name;
}
