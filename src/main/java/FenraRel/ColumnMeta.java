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

  /** Rows reach a sort already in this header's order; a header that knows no order says no. */
  default boolean isOrderable()
  {
    return false;
  }

  /** The header's key can finish an order within runs of another key. */
  default boolean isSecondaryOrderable()
  {
    return false;
  }

  /**
   * Nothing to prepare unless a header overrides it.
   */
  default void init(StatementContext context) throws Exception
  {
  }

  /** The key a row sorts by under this header. */
  default Object getKey(Request row) throws Exception
  {
    // A header that does not override this gives every row the key null.
    return null;
  }
}
