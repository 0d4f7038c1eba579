package FenraRel;

import java.text.MessageFormat;

/**
 * Makes the driver's errors from message patterns.
 */
public class ErrorFactory
{
  public static StorageException create(String pattern, String... args)
  {
    return new StorageException("Query", MessageFormat.format(pattern.replace("'", "''"), (Object[])args));
  }

  /** The error an ErrorInfo describes; its category names the source. */
  public static StorageException create(ErrorInfo error)
  {
    return new StorageException(error.getCategory() == null ? "Driver" : error.getCategory().getName(), error.getMessage());
  }

  /** The error an ErrorInfo describes, caused by e. */
  public static StorageException wrap(Exception e, ErrorInfo error)
  {
    return new StorageException(error.getCategory() == null ? "Driver" : error.getCategory().getName(), error.getMessage(), e);
  }

  /** create(ErrorInfo) under another name. */
  public static StorageException fromMessage(ErrorInfo error)
  {
    return create(error);
  }

  /** An error in the connection's settings. */
  public static StorageException configError(String message)
  {
    return new StorageException("Configuration", message);
  }
}
