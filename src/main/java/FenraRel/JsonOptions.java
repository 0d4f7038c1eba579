package FenraRel;

/**
 * How JsonBuilder writes a value; DEFAULT writes it as a JSON string.
 */
public class JsonOptions
{
  /**
   * Shared instance; the class holds no state.
   */
  public static final JsonOptions DEFAULT = new JsonOptions();
}
