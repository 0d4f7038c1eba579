package FenraRel;

/**
 * Unchecked error of the stream and packet code, wrapping the failure that caused it.
 */
public class StreamException extends RuntimeException
{
  public StreamException(Throwable cause)
  {
    // The message is the cause's toString(), or null when the cause is null.
    super(cause);
  }
}
