package FenraRel;

/**
 * A table's cursor: opened in a statement's context, it gives a row cell for each request, and
 * describes its columns.
 */
public interface Cursor
{
  /**
   * CursorFactoryBase opens each cursor with the statement's context before RowIterator gets it.
   */
  void open(StatementContext context) throws Exception;

  Cell getCell(Request request) throws Exception;

  void dispose() throws Exception;

  ColumnDescriptor getColumnDescriptor(int executionType, int columnIndex);
}
