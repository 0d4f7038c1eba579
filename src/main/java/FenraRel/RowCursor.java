package FenraRel;

/**
 * A forward-only reader of rows: next() moves to the next row, whose values are then read by
 * column index. A statement that returns no rows gives a reader without columns whose
 * getRecordsAffected() is its update count. Some readers count columns as fields and close
 * instead of disposing; the paired defaults let each implement the name it uses.
 */
public interface RowCursor extends EvalConstraint
{
  boolean next() throws Exception;

  ColumnInfo[] getColumns() throws Exception;

  Object getValue(int column) throws Exception;

  Object getConvertedValue(int column, int type) throws Exception;

  void close() throws Exception;

  default void dispose() throws Exception
  {
    close();
  }

  /**
   * getColumnCount and getFieldCount default to each other. An implementation must override at
   * least one of them, or either call recurses until the stack overflows.
   */
  default int getColumnCount()
  {
    return getFieldCount();
  }

  default int getFieldCount()
  {
    return getColumnCount();
  }

  /**
   * These defaults describe a reader with none of these abilities: no rows peeked, not updatable,
   * not scrollable, no row limit (-1), no seeking and no update count (-1).
   */
  default boolean hasRows(int limit) throws Exception
  {
    return false;
  }

  default boolean isUpdatable() throws Exception
  {
    return false;
  }

  default boolean isScrollable() throws Exception
  {
    return false;
  }

  default int getMaxRows() throws Exception
  {
    return -1;
  }

  default boolean moveToRow(int row) throws Exception
  {
    return false;
  }

  default int getRecordsAffected() throws Exception
  {
    return -1;
  }

  default void setFetchListener(FetchListener listener)
  {
  }

  default void addDataChangedListener(DataChangedListener listener)
  {
  }
}
