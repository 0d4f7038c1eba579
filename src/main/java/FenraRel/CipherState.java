package FenraRel;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * A cipher set up with its key, IV and direction; data run through it goes in that direction.
 */
class CipherState
{
  protected Cipher cipher;

  public CipherState()
  {
  }

  /** Runs len bytes of data from off through the cipher; last ends the message. */
  protected byte[] process(byte[] data, int off, int len, boolean last) throws GeneralSecurityException
  {
    // doFinal ends the message and resets the cipher for the next one.
    if (last)
      return cipher.doFinal(data, off, len);
    byte[] out = cipher.update(data, off, len);
    // update can return null when no output is ready yet; an empty array spares callers a null
    // check.
    return (out != null) ? out : new byte[0];
  }

  /** Runs the data through the cipher, which its maker set up to decrypt. */
  public byte[] decrypt(byte[] data, int off, int len, boolean last) throws GeneralSecurityException
  {
    return process(data, off, len, last);
  }
}
