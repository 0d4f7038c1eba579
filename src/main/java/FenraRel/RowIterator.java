package FenraRel;

/**
 * The rows of an open cursor, one at a time: each a row of values, until the cursor gives its
 * empty row. A schema-only iterator gives no row; only the cursor's columns are known.
 */
public class RowIterator
{
  private final Cursor cursor;
  private final boolean schemaOnly;

  public RowIterator(Cursor cursor, boolean schemaOnly)
  {
    this.cursor = cursor;
    this.schemaOnly = schemaOnly;
  }

  /** The next row, or null when there is none. */
  public RowValue next() throws Exception
  {
    if (this.schemaOnly) {
      return null;
    }
    // A cell that is not a RowValue is the cursor's empty row and ends the iteration.
    Cell row = this.cursor.getCell(null);
    return row instanceof RowValue ? (RowValue)row : null;
  }
}
