package FenraRel;

/**
 * An expression that cannot be read, with the position (from 1) where reading stopped.
 */
public class ExpressionException extends Exception
{
  private final int position;

  public ExpressionException(int position, String message)
  {
    // The position is also added to the message text, e.g. "Bad token (at 7)".
    super(message + " (at " + position + ")");
    this.position = position;
  }

  public int getPosition() { return this.position; }
}
