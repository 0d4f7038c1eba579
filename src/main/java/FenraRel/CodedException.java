package FenraRel;

/**
 * Unchecked error that carries a numeric code with its message.
 */
class CodedException extends RuntimeException
{
  private final int code;

  public CodedException(int code, String message)
  {
    super(message);
    this.code = code;
  }

  public CodedException(String message)
  {
    this(0, message);
  }

  public CodedException(Throwable cause)
  {
    // The code is 0 and the message is the cause's own, which may be null; describe then falls
    // back to the cause's text.
    this(cause, 0, cause.getMessage());
  }

  public CodedException(Throwable cause, int code, String message)
  {
    super(message, cause);
    this.code = code;
  }

  public int getCode()
  {
    return code;
  }

  /** The message of ex, or of its cause when it has none. */
  public static String describe(CodedException ex)
  {
    if (ex.getMessage() != null)
      return ex.getMessage();
    return String.valueOf(ex.getCause());
  }
}
