package FenraRel;

/**
 * The driver's checked error for a failure that names no component of its own: a bare message,
 * or another error carried with its message.
 */
public class WrappedException extends StorageException
{
  public WrappedException(String message)
  {
    super(null, message);
  }

  public WrappedException(Throwable cause)
  {
    // The message is the cause's as ErrorUtils renders it; the cause stays attached.
    super(null, ErrorUtils.getMessage(cause), cause);
  }
}
