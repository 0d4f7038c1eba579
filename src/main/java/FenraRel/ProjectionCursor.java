package FenraRel;

import java.sql.Types;
import java.util.List;

/**
 * The client's part of a query, batch by batch over the rows its table's script gave: the WHERE
 * clause where the service did not apply all of it, the select list, and the row limit.
 */
class ProjectionCursor extends BufferedRowCursor
{
  /**
   * At most 100 rows are added per fetchNextBatch call.
   */
  private static final int BATCH = 100;
  private final StatementContext evaluation;
  private final Expression filter;
  private final List<SelectedColumn> selected;
  private final ColumnInfo[] columns;
  private final int limit;
  private int returned;

  ProjectionCursor(RowCursor source, StatementContext evaluation, SqlStatement statement, boolean filter, int limit) throws Exception
  {
    super(source, evaluation.getConnectionContext(), true);
    this.evaluation = evaluation;
    // A WHERE clause the service applied in full is not applied again; with no filter every row
    // passes.
    this.filter = filter ? statement.getWhere() : null;
    this.selected = statement.getColumns();
    this.limit = limit;
    // An empty select list passes the source's columns and values through unchanged.
    if (this.selected.isEmpty()) {
      this.columns = source.getColumns();
    } else {
      this.columns = new ColumnInfo[this.selected.size()];
      for (int i = 0; i < this.columns.length; i++) {
        this.columns[i] = column(source.getColumns(), this.selected.get(i));
        // An item without a name is an expression, so its column takes the expression's result
        // type instead of text.
        if (this.selected.get(i).getName() == null) {
          this.columns[i] = typed(this.columns[i], this.selected.get(i).getExpression().getResultType(evaluation));
        }
      }
    }
  }

  /** A selected table column keeps its definition under the item's name; an expression is text. */
  private static ColumnInfo column(ColumnInfo[] sourceColumns, SelectedColumn item) throws StorageException
  {
    // The alias wins over the column name as the label.
    String label = item.getAlias() != null ? item.getAlias() : item.getName();
    if (item.getName() != null) {
      for (ColumnInfo c : sourceColumns) {
        // Names match ignoring case, and the first match wins.
        if (c.getName().equalsIgnoreCase(item.getName())) {
          ColumnInfo copy = new ColumnInfo(label, c.getType(), c.getTypeInfo());
          copy.setTable(c.getCatalog(), c.getSchema(), c.getTable());
          copy.setKey(c.isKey());
          copy.setReadOnly(c.isReadOnly());
          return copy;
        }
      }
      // An unknown column fails when the cursor is built, before any row is read.
      throw new StorageException("Query", "The column '" + item.getName() + "' does not exist.");
    }
    // An expression with no alias is labelled "expr", as VARCHAR(2000) unless typed refines it.
    return new ColumnInfo(label == null ? "expr" : label, Types.VARCHAR, 2000);
  }

  /** An expression's column has the kind of its value where the expression knows it. */
  private static ColumnInfo typed(ColumnInfo column, DataType type)
  {
    // An unknown or NULL type keeps the text column.
    if (type == null || type.sqlType == Types.NULL) {
      return column;
    }
    // The size is the first value TypeResolver gives for that SQL type.
    return new ColumnInfo(column.getName(), type.sqlType, TypeResolver.resolve(null, type.sqlType, null, null, null, false)[0]);
  }

  @Override
  public boolean fetchNextBatch() throws Exception
  {
    RowCursor source = getSource();
    int added = 0;
    // Stops at 100 rows, at the limit (a negative limit means none), or when the source ends.
    // returned carries the limit count across batches.
    while (added < BATCH && (this.limit < 0 || this.returned < this.limit) && source.next()) {
      // Only TRUE keeps a row; FALSE and null drop it. Dropped rows do not count, so one batch may
      // read many source rows.
      if (this.filter != null && !Boolean.TRUE.equals(this.filter.evaluate(this.evaluation, source))) {
        continue;
      }
      Object[] row = new Object[this.columns.length];
      for (int i = 0; i < row.length; i++) {
        // Without a select list values are copied by position; otherwise each item is evaluated on
        // the source row.
        row[i] = this.selected.isEmpty() ? source.getValue(i) : this.selected.get(i).getExpression().evaluate(this.evaluation, source);
      }
      addRow(row);
      added++;
      this.returned++;
    }
    // False only when the source ended or the limit was reached before any row was added.
    return added > 0;
  }

  @Override
  public ColumnInfo[] getColumns() { return this.columns; }

  @Override
  public int getFieldCount() { return this.columns.length; }

  /**
   * Rows returned so far, over all batches.
   */
  public int getRowCount() { return this.returned; }
}
