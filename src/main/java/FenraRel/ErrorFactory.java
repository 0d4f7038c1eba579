package FenraRel;

import java.text.MessageFormat;
/**
 * Makes the driver's errors from message patterns.
 */
public class ErrorFactory
{
  public static StorageException create(String pattern, String... args)
  {
    // Quotes are doubled so MessageFormat prints them literally instead of opening a quoted span:
    // "can't {0}" with "x" gives "can't x".
    return new StorageException("Query", MessageFormat.format(pattern.replace("'", "''"), (Object[])args));
  }

  /** The error an ErrorInfo describes; its category names the source. */
  public static StorageException create(ErrorInfo error)
  {
    // A missing category falls back to the source "Driver".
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

  /**
   * Uses the same quote doubling as create, so an apostrophe survives as one and never hides a
   * {n}.
   */
  private static String format(String pattern, Object... args)
  {
    return MessageFormat.format(pattern.replace("'", "''"), args);
  }

  /** An input of an operation is missing or wrong. */
  public static StorageException argumentError(String pattern, Object... args)
  {
    return new StorageException("Argument", format(pattern, args));
  }

  public static StorageException invalidArgument(String message)
  {
    // The message is still read as a pattern, so unbalanced braces make MessageFormat throw.
    return argumentError(message);
  }

  public static StorageException wrapInvalidArgument(Exception e, String pattern, Object... args)
  {
    // The cause's text follows the formatted message, after one space.
    return new StorageException("Argument", format(pattern, args) + " " + ErrorUtils.getMessage(e), e);
  }

  /** What the operation does not support in the connection's settings. */
  public static StorageException unsupported(String pattern, Object... args)
  {
    return new StorageException("Unsupported", format(pattern, args));
  }

  public static StorageException configurationError(String message)
  {
    return new StorageException("Configuration", format(message));
  }

  public static StorageException missingProperty(String pattern, Object... args)
  {
    return new StorageException("Configuration", format(pattern, args));
  }

  /** The driver's error for any failure: a StorageException as it is, another with its message. */
  public static StorageException wrap(Exception e)
  {
    // A StorageException keeps its own source; only other errors get "Task".
    return e instanceof StorageException ? (StorageException)e : new StorageException("Task", ErrorUtils.getMessage(e), e);
  }

  public static StorageException wrapWithMessage(Exception e, String message)
  {
    return new StorageException("Task", message + " " + ErrorUtils.getMessage(e), e);
  }

  public static StorageException wrap(Exception e, String pattern, Object[] args)
  {
    return wrapWithMessage(e, format(pattern, args));
  }

  /** The error with another message, keeping its source and cause. */
  public static StorageException createException(StorageException e, String message)
  {
    // The original becomes the cause, and its source is carried over.
    return new StorageException(e.getSource(), message, e);
  }
}
