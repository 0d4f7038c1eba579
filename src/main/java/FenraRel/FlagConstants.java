package FenraRel;

/**
 * Shared marker values.
 */
public class FlagConstants
{
  /** The cell a computation returns when it has written its value itself. */
  public static final Cell EMPTY = new ValueCell(null, java.sql.Types.NULL, true);
}
