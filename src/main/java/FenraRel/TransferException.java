package FenraRel;

/**
 * Coded error of a file transfer; an I/O failure is wrapped with code -1 and its own message.
 */
public class TransferException extends ErrorCodeException
{
  public TransferException(int code, String message)
  {
    super(code, message);
  }

  public TransferException(Throwable cause, int code, String message)
  {
    super(cause, code, message);
  }

  public TransferException(Throwable cause)
  {
    // Code -1 with the cause's own message, so the error reads as the underlying I/O failure.
    this(cause, -1, cause.getMessage());
  }
}
