package FenraRel;

/**
 * One row the client holds while it groups, numbers and orders a statement's rows: its values in
 * the order of its columns (the table's, then the derived ones), and its place in the order the
 * rows came in. It reads as a reader of that one row.
 */
public class Request implements RowCursor
{
  private final ColumnInfo[] columns;
  private final Object[] values;
  private final int ordinal;
  /**
   * One converter per row serves every getConvertedValue call on it.
   */
  private final ConnectionContext converter = new ConnectionContext();

  public Request(ColumnInfo[] columns, Object[] values, int ordinal)
  {
    this.columns = columns;
    // The array is kept, not copied, so a value setter writes into the caller's array too.
    this.values = values;
    this.ordinal = ordinal;
  }

  public int getOrdinal() { return this.ordinal; }

  public PushdownValueSetter getValueSetter(final int index)
  {
    return new PushdownValueSetter() {
      // index is not checked here; an index past the row's values throws when the value is set.
      public void setValue(Object value) { Request.this.values[index] = value; }
    };
  }

  /**
   * A single row with no cursor position: next never advances.
   */
  public boolean next() { return false; }
  public ColumnInfo[] getColumns() { return this.columns; }
  public int getFieldCount() { return this.columns.length; }
  public Object getValue(int column) { return this.values[column]; }

  public Object getConvertedValue(int column, int type) throws Exception
  {
    return ExecCursor.convertValue(this.values[column], column, type, this.columns, this.converter);
  }

  public void close() {}
}
