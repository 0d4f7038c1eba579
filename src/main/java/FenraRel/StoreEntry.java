package FenraRel;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Hashtable;

/**
 * One entry of an opened store: its alias, certificate (null for a bare key), keys and
 * attributes.
 */
public class StoreEntry
{
  public String alias;
  public CertificateHolder certificate;
  public PrivateKey privateKey;
  public PublicKey publicKey;
  /**
   * Starts empty, so attributes can be added with no null check.
   */
  public Hashtable attributes = new Hashtable();

  public boolean hasCertificate()
  {
    return this.certificate != null;
  }

  /** The private key's PKCS #8 encoding, or none. */
  public byte[] getKeyBytes()
  {
    // An empty array, never null, when there is no key or it gives no encoding.
    return this.privateKey == null || this.privateKey.getEncoded() == null ? new byte[0] : this.privateKey.getEncoded();
  }
}
