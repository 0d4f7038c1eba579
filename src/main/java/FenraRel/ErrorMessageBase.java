package FenraRel;

/**
 * An error message: its code and its text.
 */
public class ErrorMessageBase
{
  private final ErrorCode errorCode;
  private final String errorMessage;

  /**
   * Both values are final and fixed here.
   */
  public ErrorMessageBase(ErrorCode errorCode, String errorMessage)
  {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }
}
