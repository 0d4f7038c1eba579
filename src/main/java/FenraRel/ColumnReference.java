package FenraRel;

/**
 * A column named in a statement, with the table it was qualified by (or null).
 */
public class ColumnReference extends ExpressionNode
{
  private final TableRef table;
  private final String columnName;
  private DataType type;

  public ColumnReference(TableRef table, String columnName)
  {
    this.table = table;
    this.columnName = columnName;
  }

  public TableRef getTable() { return this.table; }
  public String getColumnName() { return this.columnName; }

  /** The value of the row's column of this name; an unknown column is an error that names it. */
  @Override
  public Object evaluate(EvalContext context, RowCursor row) throws Exception
  {
    ColumnInfo[] columns = row.getColumns();
    for (int i = 0; i < columns.length; i++) {
      // Names match without regard to case, and the first match is read; a later column of the
      // same name is never reached.
      if (columns[i].getName().equalsIgnoreCase(this.columnName)) {
        // The type comes from the row last read, so getResultType gives null until evaluate has
        // found the column.
        this.type = new DataType(columns[i].getType(), 0);
        return row.getValue(i);
      }
    }
    throw new StorageException("Query", "Column not found: " + this.columnName + ".");
  }

  /** The kind of the column, known once a row has been read. */
  @Override
  public DataType getResultType(EvalContext context)
  {
    return this.type;
  }
}
