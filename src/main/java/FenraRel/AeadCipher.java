package FenraRel;

import java.security.GeneralSecurityException;

/**
 * AEAD cipher (EAX, OCB, GCM) set up with key, nonce, associated data and direction. Sealing
 * appends the tag to the output; opening takes the ciphertext with its tag and fails on a bad
 * tag. encrypt and decryptAead both run the data in the direction chosen when it was made.
 */
class AeadCipher extends CipherState
{
  /**
   * This runs the same process call as decryptAead, so the name does not force sealing.
   */
  public byte[] encrypt(byte[] data, int off, int len, boolean last) throws GeneralSecurityException
  {
    return process(data, off, len, last);
  }

  /**
   * The direction set at construction decides whether this opens or seals.
   */
  public byte[] decryptAead(byte[] data, int off, int len, boolean last) throws GeneralSecurityException
  {
    return process(data, off, len, last);
  }
}
