package FenraRel;

/**
 * Checked error of the compression encoders, raised when the encoded bits cannot be written.
 */
public class EncodeException extends Exception
{
  public EncodeException(Throwable cause)
  {
    // Throwable takes the message from the cause's toString.
    super(cause);
  }
}
