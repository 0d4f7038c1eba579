package FenraRel;

/**
 * The rows of a reader as cells: each row a row of the reader's values, each value a cell of its
 * column's type. A reader goes forward only, so it is the cursor's source once; after its last row
 * the cursor gives only its empty row.
 */
class ReaderCursor extends AbstractDatasetCursor
{
  private final RowCursor reader;
  private boolean opened;

  ReaderCursor(RowCursor reader)
  {
    super("", null);
    this.reader = reader;
  }

  /** The reader runs already: there is nothing to bind. */
  @Override
  protected void bindContext(StatementContext context)
  {
  }

  @Override
  protected RowCursor openSource(Request request)
  {
    // Only the first call gets the reader; every later call gets null.
    RowCursor source = this.opened ? null : this.reader;
    this.opened = true;
    return source;
  }

  @Override
  protected ColumnDescriptor[] loadColumns() throws Exception
  {
    ColumnInfo[] columns = this.reader.getColumns();
    ColumnDescriptor[] descriptors = new ColumnDescriptor[columns.length];
    for (int i = 0; i < columns.length; i++) {
      descriptors[i] = ColumnDescriptor.copyOf(0, columns[i].getCatalog(), columns[i].getSchema(), columns[i].getTable(), null, columns[i]);
    }
    return descriptors;
  }

  @Override
  protected Cell columnCursor(RowCursor source, int columnIndex) throws Exception
  {
    ColumnInfo column = getColumnInfos()[columnIndex];
    // The value is read from the source's current row when the cell is made.
    return new ValueCell(source.getValue(columnIndex), column.getType(), column.isReadOnly());
  }

  /** A reader that was never read is closed as well. */
  @Override
  public void dispose() throws Exception
  {
    // Once openSource has handed the reader out, dispose does not close it here; only an unread
    // reader is closed.
    if (!this.opened) {
      this.opened = true;
      this.reader.close();
    }
    super.dispose();
  }
}
