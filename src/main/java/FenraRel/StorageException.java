package FenraRel;

/**
 * The driver's checked error: the component that raised it and its message.
 */
public class StorageException extends Exception
{
  private final String source;

  public StorageException(String source, String message)
  {
    // Without a cause, getCause() returns null.
    this(source, message, null);
  }

  public StorageException(String source, String message, Throwable cause)
  {
    super(message, cause);
    // The message and cause go to Exception; only the source is kept here.
    this.source = source;
  }

  public String getSource()
  {
    return this.source;
  }
}
