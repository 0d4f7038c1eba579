package FenraRel;

/**
 * The rows of one source of a plan, fetched from its reader in batches of the fetch size; the
 * result of a statement is the first source, chained to the others.
 */
public class RowSource
{
  private final StatementContext context;
  private final RowCursor reader;
  private final int fetchSize;
  private final RowSet rowSet = new RowSet();
  private ColumnInfo[] columns;
  private RowSource next;
  private QueryRequest request;
  private final Cursor cursor;
  private RowIterator rows;

  public RowSource(StatementContext context, RowCursor reader, int fetchSize)
  {
    this.context = context;
    this.reader = reader;
    // A fetch size of zero or less becomes 100.
    this.fetchSize = fetchSize < 1 ? 100 : fetchSize;
    this.cursor = new ReaderCursor(reader);
  }

  public RowSet getRowSet() { return this.rowSet; }
  public RowSource getNext() { return this.next; }
  public void setNext(RowSource next) { this.next = next; }
  public QueryRequest getRequest() { return this.request; }

  /** Binds the source to the request it answers, at its level. */
  public void bind(QueryRequest request, int level, Object options)
  {
    this.request = request;
  }

  public ColumnInfo[] getColumns() throws Exception
  {
    // The reader's columns are read once and cached; setColumnInfo edits these cached objects.
    if (this.columns == null) {
      this.columns = this.reader.getColumns();
    }
    return this.columns;
  }

  public int getColumnCount()
  {
    return this.reader.getFieldCount();
  }

  /** The result's columns are labelled with the table they come from. */
  public void setColumnInfo(int columnCount, int summaryFlag, String owner, String name) throws Exception
  {
    ColumnInfo[] cols = getColumns();
    // Only columns that have no table yet are labelled. The count is capped at the columns there
    // are, so a larger columnCount is harmless.
    for (int i = 0; i < Math.min(columnCount, cols.length); i++) {
      if (cols[i].getTable() == null) {
        cols[i].setTable(null, owner, name);
      }
    }
  }

  /**
   * Reads the next batch; false when the reader has no more rows. The rows are the cells of the
   * reader's cursor, opened in the source's context on the first fetch.
   */
  public boolean fetch(boolean isFirst) throws Exception
  {
    // Rows from the last batch are dropped first. Rows taken from getRowSet() are valid only until
    // the next fetch.
    this.rowSet.clear();
    // The cursor is opened on the first fetch only, so later fetches continue where the last one
    // stopped.
    if (this.rows == null) {
      this.cursor.open(this.context);
      this.rows = new RowIterator(this.cursor, false);
    }
    RowValue row;
    // A batch stops at fetchSize rows or at the cursor's empty row. Example: 250 rows with size
    // 100 give batches of 100, 100 and 50, then false.
    while (this.rowSet.size() < this.fetchSize && (row = this.rows.next()) != null) {
      this.rowSet.add(row);
    }
    return this.rowSet.size() > 0;
  }

  public void setFetchListener(FetchListener listener)
  {
    this.reader.setFetchListener(listener);
  }

  public void close(boolean all) throws Exception
  {
    // The cursor is disposed before the context is released. With all set, the chained sources
    // close after this one, in chain order.
    this.cursor.dispose();
    this.context.release();
    if (all && this.next != null) {
      this.next.close(true);
    }
  }
}
