package FenraRel;

/**
 * A column named in a statement, with the table it was qualified by (or null).
 */
public class ColumnReference extends ExpressionNode
{
  private final TableRef table;
  private final String columnName;

  public ColumnReference(TableRef table, String columnName)
  {
    this.table = table;
    this.columnName = columnName;
  }

  public TableRef getTable() { return this.table; }
  public String getColumnName() { return this.columnName; }

  @Override
  public void collectColumns(java.util.List<ColumnReference> into)
  {
    into.add(this);
  }

  /** The value of the row's column of this name; an unknown column is an error that names it. */
  @Override
  public Object evaluate(EvalContext context, RowCursor row) throws Exception
  {
    ColumnInfo[] columns = row.getColumns();
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].getName().equalsIgnoreCase(this.columnName)) {
        return row.getValue(i);
      }
    }
    throw new StorageException("Query", "Column not found: " + this.columnName + ".");
  }
}
