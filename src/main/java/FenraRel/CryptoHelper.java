package FenraRel;

import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Enumeration;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The hashes and signatures of the request signers: SHA-256, HMAC, and RSA-SHA256 with a key
 * from a PEM PKCS#8 text (PEMKEY_BLOB) or a PKCS#12 file (PFXFILE).
 */
public class CryptoHelper
{
  /** Signs the UTF-8 bytes of the data with RSA-SHA256. */
  public static byte[] sign(String data, int certStoreType, String store, String password, String subject) throws StorageException
  {
    try {
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initSign(privateKey(certStoreType, store, password, subject));
      signature.update(ConfigUtils.toUtf8Bytes(data));
      return signature.sign();
    } catch (StorageException e) {
      throw e;
    } catch (Exception e) {
      throw new StorageException("Signature", "The data cannot be signed: " + ErrorUtils.getMessage(e), e);
    }
  }

  /**
   * The key of the store: a PEM text's PKCS#8 key, or in a PKCS#12 file the key of the first
   * entry whose certificate's subject contains the subject ("*" or none: the first key).
   */
  private static PrivateKey privateKey(int certStoreType, String store, String password, String subject) throws Exception
  {
    if (certStoreType == ConfigUtils.storeTypeCode("PEMKEY_BLOB")) {
      String base64 = store.replace("\\n", "\n").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
      return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }
    if (certStoreType == ConfigUtils.storeTypeCode("PFXFILE")) {
      char[] secret = password == null ? new char[0] : password.toCharArray();
      KeyStore keys = KeyStore.getInstance("PKCS12");
      FileInputStream in = new FileInputStream(store);
      try {
        keys.load(in, secret);
      } finally {
        in.close();
      }
      for (Enumeration<String> aliases = keys.aliases(); aliases.hasMoreElements();) {
        String alias = aliases.nextElement();
        X509Certificate certificate = (X509Certificate)keys.getCertificate(alias);
        if (keys.isKeyEntry(alias) && (ConfigUtils.isEmpty(subject) || subject.equals("*")
            || (certificate != null && certificate.getSubjectX500Principal().getName().toLowerCase().contains(subject.toLowerCase())))) {
          return (PrivateKey)keys.getKey(alias, secret);
        }
      }
      throw new StorageException("Signature", "The certificate store " + store + " has no key of the subject " + subject + ".");
    }
    throw new StorageException("Signature", "The certificate store type " + certStoreType + " is not supported for signing.");
  }

  public static byte[] hash(byte[] data) throws Exception
  {
    return MessageDigest.getInstance("SHA-256").digest(data);
  }

  /** The HMAC of the data's UTF-8 bytes keyed by the key's UTF-8 bytes, in lower-case hex; alg "SHA256" is HmacSHA256. */
  public static String hmac(String key, String data, String alg) throws StorageException
  {
    try {
      Mac mac = Mac.getInstance("Hmac" + alg);
      mac.init(new SecretKeySpec(ConfigUtils.toUtf8Bytes(key), "Hmac" + alg));
      return new String(ByteEncoder.encode(mac.doFinal(ConfigUtils.toUtf8Bytes(data)), 8), java.nio.charset.StandardCharsets.US_ASCII);
    } catch (Exception e) {
      throw new StorageException("Signature", "The HMAC cannot be computed: " + ErrorUtils.getMessage(e), e);
    }
  }
}
