package FenraRel;

/**
 * Coded error raised by the parsing and file engine code.
 */
public class EngineException extends ErrorCodeException
{
  /**
   * No cause is kept; the code and message pass to ErrorCodeException.
   */
  public EngineException(int code, String message) { super(code, message); }
}
