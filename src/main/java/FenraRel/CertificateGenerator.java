package FenraRel;

/**
 * What a certificate is made with: the key pair that it certifies and that signs it.
 */
public class CertificateGenerator
{
  /**
   * Package-private, so only code within FenraRel sets or reads it.
   */
  KeyPairInfo keyPair;
}
