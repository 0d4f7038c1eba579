package FenraRel;

/**
 * A failure of a cryptographic operation on certificates.
 */
public class CryptoException extends Exception
{
  public CryptoException(Throwable cause)
  {
    // The cause must not be null, because its message becomes this exception's message.
    super(cause.getMessage(), cause);
  }
}
