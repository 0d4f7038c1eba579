package FenraRel;

/**
 * Unchecked error of a byte-processing step (stream transform, key share).
 */
class ProcessingException extends CodedException
{
  /**
   * Has no code; the other constructor carries one.
   */
  public ProcessingException(String message)
  {
    super(message);
  }

  public ProcessingException(int code, String message)
  {
    super(code, message);
  }
}
