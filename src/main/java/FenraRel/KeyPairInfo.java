package FenraRel;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * The key pair of a store entry (either half may be missing) and its kind: 1 RSA, 2 DSA, 3 ECC,
 * 4 EdDSA, 0 other.
 */
public class KeyPairInfo
{
  private final KeyPair keys;

  public KeyPairInfo(PrivateKey privateKey, PublicKey publicKey)
  {
    // KeyPair takes the public half first.
    this.keys = new KeyPair(publicKey, privateKey);
  }

  public PrivateKey getPrivateKey() { return this.keys.getPrivate(); }
  public PublicKey getPublicKey() { return this.keys.getPublic(); }
  public KeyPair getKeyObject() { return this.keys; }

  public int getKeyType()
  {
    // The private key's algorithm wins. With neither half the text is empty and the kind is 0.
    String algorithm = this.keys.getPrivate() != null ? this.keys.getPrivate().getAlgorithm()
      : this.keys.getPublic() != null ? this.keys.getPublic().getAlgorithm() : "";
    if (algorithm.equals("RSA")) {
      return 1;
    }
    if (algorithm.equals("DSA")) {
      return 2;
    }
    if (algorithm.equals("EC")) {
      return 3;
    }
    // Any algorithm name starting with "Ed" counts as EdDSA.
    return algorithm.startsWith("Ed") ? 4 : 0;
  }
}
