package FenraRel;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The hashes and signatures of the request signers: SHA-256, HMAC, and RSA-SHA256 with a key
 * from the certificate store (a PEM text, PEMKEY_BLOB, or a PKCS#12 file, PFXFILE).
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

  /** The key of the store that the certificate store finds for the subject ("*" or none: the first key). */
  private static PrivateKey privateKey(int certStoreType, String store, String password, String subject) throws Exception
  {
    // A PEM blob given with literal "\n" escapes, as a single-line property would carry it, gets
    // real newlines.
    String text = certStoreType == ConfigUtils.storeTypeCode("PEMKEY_BLOB") ? store.replace("\\n", "\n") : store;
    // A negative store type loads no store, so it fails with the missing-key error below.
    PrivateKey key = certStoreType < 0 ? null : AuthFlow.loadStore(ConfigUtils.STORE_TYPES[certStoreType], text, password, subject).getPrivateKey(password);
    if (key == null) {
      throw new StorageException("Signature", "The certificate store " + store + " has no key of the subject " + subject + ".");
    }
    return key;
  }

  public static byte[] hash(byte[] data) throws Exception
  {
    return MessageDigest.getInstance("SHA-256").digest(data);
  }

  /** The HMAC of the data's UTF-8 bytes keyed by the key's raw bytes; alg "SHA256" is HmacSHA256. */
  public static byte[] hmac(byte[] key, String data, String alg) throws StorageException
  {
    try {
      Mac mac = Mac.getInstance("Hmac" + alg);
      // The key bytes are used raw; alg is appended to the name, so "SHA1" selects HmacSHA1.
      mac.init(new SecretKeySpec(key, "Hmac" + alg));
      return mac.doFinal(ConfigUtils.toUtf8Bytes(data));
    } catch (Exception e) {
      throw new StorageException("Signature", "The HMAC cannot be computed: " + ErrorUtils.getMessage(e), e);
    }
  }
}
