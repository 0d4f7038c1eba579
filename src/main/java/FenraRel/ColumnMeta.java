package FenraRel;

/**
 * The header that a row of cells belongs to.
 */
public interface ColumnMeta
{
  /** Told of each child entry made under an entry of this header; a header that keeps no children ignores it. */
  default void onChildAdded(SortEntry parent, SortEntry child)
  {
  }
}
