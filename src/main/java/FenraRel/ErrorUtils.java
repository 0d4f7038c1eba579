package FenraRel;

/**
 * Turns errors into the text shown to the user.
 */
public class ErrorUtils
{
  public static String getMessage(Throwable error)
  {
    String message = error.getMessage();
    // Falls back to the class name when the message is null or empty.
    return (message == null || message.length() == 0) ? error.getClass().getName() : message;
  }
}
