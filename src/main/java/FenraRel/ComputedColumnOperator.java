package FenraRel;

/**
 * Computes a column the engine adds to the rows it holds: the column is found by its name among a
 * row's columns, each row's cell starts as createColumnCell makes it, and computeValue then gives
 * the value, or writes it itself and returns FlagConstants.EMPTY.
 */
public abstract class ComputedColumnOperator
{
  private final String name;
  private int columnIndex = -1;

  protected ComputedColumnOperator(ParsedStatement statement, Argument argument, String name, ColumnMeta outerColumn, EvalContext context)
  {
    this.name = name;
  }

  protected abstract Cell createColumnCell(Request request, ColumnDescriptor column) throws Exception;

  protected abstract Cell computeValue(Request request, ColumnDescriptor column) throws Exception;

  public int getColumnIndex()
  {
    return this.columnIndex;
  }

  public void compute(Request request) throws Exception
  {
    ColumnInfo[] columns = request.getColumns();
    // The index is found on the first row and kept, so every later row must hold the column at the
    // same place.
    for (int i = 0; this.columnIndex < 0 && i < columns.length; i++) {
      if (columns[i].getName().equalsIgnoreCase(this.name)) {
        this.columnIndex = i;
      }
    }
    // When no column has the name, the index stays -1 and reading columns[-1] throws.
    ColumnDescriptor column = (ColumnDescriptor)columns[this.columnIndex];
    // The starting cell is written first, so a computeValue that writes the value itself finds the
    // cell already there.
    request.getValueSetter(this.columnIndex).setValue(createColumnCell(request, column).getValue());
    Cell value = computeValue(request, column);
    // EMPTY is told by identity, not by value: only that very object skips the second write.
    if (value != FlagConstants.EMPTY) {
      request.getValueSetter(this.columnIndex).setValue(value.getValue());
    }
  }
}
