/*
 * Declares what a certificate store loaded from bytes offers its callers. load takes the store's
 * type, bytes and password. The other methods find certificates by thumbprint, by issuer and
 * serial, or by subject, hand out the store's keys as objects or PEM text, and export or select
 * certificates.
 */
package FenraRel;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

/**
 * A certificate store loaded from bytes: certificate look-ups and the key the store holds.
 */
public interface CertificateProvider
{
  void load(int storeType, byte[] storeBytes, String password);
  Hashtable getAttributes();
  CertificateInfo findByThumbprint(String certThumbprint);
  CertificateInfo findByIssuerAndSerial(String issuer, String serial);
  CertificateInfo findBySubject(String subject, byte[] certificateChain);
  PrivateKey getPrivateKey(String password);
  PublicKey getPublicKey(String certSubject, byte[] certificateChain);
  String getPublicKeyPem(String certSubject, byte[] certificateChain);
  String getPrivateKeyPem(String password);
  boolean hasPrivateKey(String password);
  String getKeyDescription(String password);
  int getKeyType();
  /**
   * Chains come back here as EncodedCertificate arrays, and from getJavaCertificateChain as JDK
   * Certificate arrays.
   */
  EncodedCertificate[] getCertificateChain(String rootCertSubject);
  void exportCertificates(CertificateCollector certStore) throws Exception;
  Certificate[] getJavaCertificateChain(String certSubject);
  X509Certificate getSelectedCertificate();
  void setCertificate(X509Certificate cert);
}
