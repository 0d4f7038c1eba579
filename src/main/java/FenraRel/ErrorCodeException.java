package FenraRel;

/**
 * Unchecked error that carries a numeric error code with its message; the coded errors of the
 * engine and transfer code derive from it.
 */
public class ErrorCodeException extends RuntimeException
{
  private final int code;

  public ErrorCodeException(int code, String message)
  {
    // Same as the three-argument form with a null cause.
    this(null, code, message);
  }

  /**
   * The cause comes first here, the reverse of RuntimeException's own order.
   */
  public ErrorCodeException(Throwable cause, int code, String message)
  {
    super(message, cause);
    this.code = code;
  }

  public int getCode()
  {
    return this.code;
  }
}
