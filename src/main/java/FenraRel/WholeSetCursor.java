package FenraRel;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The client's part of a query that needs every row before it gives the first: the rows that pass
 * the WHERE clause are held as Requests; they are grouped, with each aggregate computed by its
 * AggregateOperation into a column added to the group's row; ROW_NUMBER() is written into the
 * _ROW_NUMBER_ column by a RowNumberOperator for each partition, in the window's order; then the
 * rows are put in the ORDER BY's order. It reads as a reader of those rows, whose columns are the
 * table's and the ones it adds; ProjectionCursor then takes the select list and the limit.
 */
class WholeSetCursor implements RowCursor
{
  private final RowCursor source;
  private final StatementContext context;
  private final SqlStatement statement;
  private final boolean filter;
  private ColumnInfo[] columns;
  private List<Request> rows;
  private int position = -1;

  WholeSetCursor(RowCursor source, StatementContext context, SqlStatement statement, boolean filter)
  {
    this.source = source;
    this.context = context;
    this.statement = statement;
    this.filter = filter;
  }

  public ColumnInfo[] getColumns() throws Exception
  {
    // Built once and cached: source columns, then one per aggregate, then _ROW_NUMBER_; group and
    // number index into this order.
    if (this.columns == null) {
      List<ColumnInfo> all = new ArrayList<ColumnInfo>(java.util.Arrays.asList(this.source.getColumns()));
      for (AggregateExpression aggregate : this.statement.getAggregates()) {
        // Aggregate columns are typed JAVA_OBJECT, whatever the aggregate yields.
        all.add(new ColumnDescriptor(aggregate.getColumnName(), Types.JAVA_OBJECT, 0));
      }
      if (this.statement.getWindowOrder() != null) {
        all.add(new ColumnDescriptor("_ROW_NUMBER_", Types.INTEGER, 10));
      }
      this.columns = all.toArray(new ColumnInfo[0]);
    }
    return this.columns;
  }

  public int getFieldCount()
  {
    // Before getColumns has run this is the source's count, without the added columns.
    return this.columns == null ? this.source.getFieldCount() : this.columns.length;
  }

  public boolean next() throws Exception
  {
    if (this.rows == null) {
      // The first next() reads the whole source; no row is given before all are held.
      this.rows = load();
    }
    // position starts at -1, so the first call moves to row 0; with no rows it is false at once.
    return ++this.position < this.rows.size();
  }

  /**
   * Valid only after next() has returned true.
   */
  public Object getValue(int column) { return this.rows.get(this.position).getValue(column); }

  public Object getConvertedValue(int column, int type) throws Exception
  {
    return this.rows.get(this.position).getConvertedValue(column, type);
  }

  public void close() throws Exception
  {
    // Only the source is closed; the held rows stay with this cursor.
    this.source.close();
  }

  private List<Request> load() throws Exception
  {
    ColumnInfo[] columns = getColumns();
    // width counts only the source's columns; the slots after it are filled by group and number.
    int width = this.source.getColumns().length;
    // With filter false every source row is kept and WHERE is not applied here.
    Expression where = this.filter ? this.statement.getWhere() : null;
    List<Request> rows = new ArrayList<Request>();
    while (this.source.next()) {
      // Only a result of exactly Boolean.TRUE keeps a row; false and null both drop it.
      if (where != null && !Boolean.TRUE.equals(where.evaluate(this.context, this.source))) {
        continue;
      }
      // Sized for all columns so aggregate and row number values can be written into the same
      // array later.
      Object[] values = new Object[columns.length];
      for (int i = 0; i < width; i++) {
        values[i] = this.source.getValue(i);
      }
      rows.add(new Request(columns, values, rows.size()));
    }
    // Aggregates without GROUP BY make a single group of all rows.
    if (!this.statement.getGroupBy().isEmpty() || !this.statement.getAggregates().isEmpty()) {
      rows = group(rows, width);
    }
    // Numbering follows grouping so it counts groups, and precedes ORDER BY, which may then sort
    // by it.
    if (this.statement.getWindowOrder() != null) {
      number(rows);
    }
    return this.statement.getOrderBy().isEmpty() ? rows : order(rows, this.statement.getOrderBy());
  }

  /** One row a group (the first of its rows), with the values of the aggregates added. */
  private List<Request> group(List<Request> rows, int width) throws Exception
  {
    List<AggregateExpression> aggregates = this.statement.getAggregates();
    AggregateOperation[] operations = new AggregateOperation[aggregates.size()];
    for (int i = 0; i < operations.length; i++) {
      // Aggregate i's column is width + i, in the order getColumns added them.
      operations[i] = AggregateOperation.create(aggregates.get(i), this.columns[width + i], this.context);
    }
    // LinkedHashMap keeps groups in the order their first row arrived; that is the output order
    // until ORDER BY.
    LinkedHashMap<List<Object>, AggregateCell[]> cells = new LinkedHashMap<List<Object>, AggregateCell[]>();
    LinkedHashMap<List<Object>, Request> groups = new LinkedHashMap<List<Object>, Request>();
    for (Request row : rows) {
      List<Object> key = key(this.statement.getGroupBy(), row);
      if (!groups.containsKey(key)) {
        // The group's first row stands for it; its other columns keep that row's values.
        groups.put(key, row);
        AggregateCell[] empty = new AggregateCell[operations.length];
        for (int i = 0; i < empty.length; i++) {
          empty[i] = new AggregateCell();
        }
        cells.put(key, empty);
      }
      for (int i = 0; i < operations.length; i++) {
        List<Expression> arguments = aggregates.get(i).getArguments();
        Object[] args = new Object[arguments.size()];
        for (int j = 0; j < args.length; j++) {
          args[j] = arguments.get(j).evaluate(this.context, row);
        }
        // Arguments are evaluated on every row of the group, not only on the first.
        operations[i].add(cells.get(key)[i], args);
      }
    }
    // With no rows and no GROUP BY there is still one row, its source columns null, for the
    // aggregates over nothing; with GROUP BY, no rows give no groups.
    if (groups.isEmpty() && this.statement.getGroupBy().isEmpty()) {
      List<Object> none = new ArrayList<Object>();
      groups.put(none, new Request(this.columns, new Object[this.columns.length], 0));
      AggregateCell[] empty = new AggregateCell[operations.length];
      for (int i = 0; i < empty.length; i++) {
        empty[i] = new AggregateCell();
      }
      cells.put(none, empty);
    }
    List<Request> result = new ArrayList<Request>();
    for (List<Object> key : groups.keySet()) {
      Request row = groups.get(key);
      for (int i = 0; i < operations.length; i++) {
        // The result is written into the held row itself, changing it in place.
        row.getValueSetter(width + i).setValue(operations[i].getResult(cells.get(key)[i]));
      }
      result.add(row);
    }
    return result;
  }

  /** The values of the expressions for a row, as equal for rows whose values compare equal. */
  private List<Object> key(List<Expression> expressions, Request row) throws Exception
  {
    List<Object> key = new ArrayList<Object>();
    for (Expression e : expressions) {
      Object value = e.evaluate(this.context, row);
      // Under ignore-case, "ABC" and "abc" fall in one group.
      if (value instanceof String && this.context.isIgnoreCase()) {
        value = ((String)value).toLowerCase();
      } else if (value instanceof DateValue) {
        // DateValues compare by getTime(), not as objects.
        value = Long.valueOf(((DateValue)value).getTime());
      } else if (value instanceof BigDecimal) {
        // BigDecimal.equals also compares scale; stripping trailing zeros makes 1.0 and 1.00 one
        // key.
        value = ((BigDecimal)value).stripTrailingZeros();
      }
      key.add(value);
    }
    return key;
  }

  /** ROW_NUMBER() in the window's order, counted afresh in each partition. */
  private void number(List<Request> rows) throws Exception
  {
    ItemList<OrderItem> items = new ItemList<OrderItem>();
    for (Expression e : this.statement.getPartitionBy()) {
      // Partition expressions lead the sort so each partition's rows come together.
      items.add(new OrderItem(e, Boolean.TRUE, null, Integer.valueOf(items.size())));
    }
    for (OrderItem item : this.statement.getWindowOrder()) {
      // Then the window's own items, keeping their direction and null ordering; positions number
      // all items in sequence.
      items.add(new OrderItem(item.getExpression(), item.getDirection(), item.getNullOrdering(), Integer.valueOf(items.size())));
    }
    RowNumberOperator operator = null;
    List<Object> partition = null;
    // With neither partitions nor window items the rows are numbered as they stand.
    for (Request row : items.isEmpty() ? rows : order(rows, items)) {
      List<Object> key = key(this.statement.getPartitionBy(), row);
      // A new operator at each change of partition key restarts the count; keys compare as key()
      // normalises them.
      if (operator == null || !key.equals(partition)) {
        operator = new RowNumberOperator(this.statement, null, items.isEmpty() ? null : items.get(0), this.context);
        partition = key;
      }
      operator.compute(row);
    }
  }

  /**
   * The rows in the order of the items. OrderByPushdown tells which leading items the sort of the
   * held rows takes (SortedPropertyMap, on one key); each further item is finished by a
   * PartialOrderSorter within the runs of rows equal on the items before it.
   */
  private List<Request> order(List<Request> rows, ItemList<OrderItem> items) throws Exception
  {
    ItemList<OrderItem> pushed = new ItemList<OrderItem>();
    pushed.addAll(items);
    // From here pushed.size() counts the leading items the held-row sort covers, and all holds
    // every item.
    ItemList<OrderItem> all = OrderByPushdown.pushOrderByItems(true, new PushdownContext(), new QueryContext(), pushed, null, null, null, null, null);
    OrderItem previous = null;
    for (OrderItem item : all) {
      item.follow(previous);
      // Only the leading items count as ordered before the passes below.
      item.setOrdered(item.getPosition().intValue() < pushed.size());
      item.init(this.context);
      previous = item;
    }
    SortedPropertyMap sorted = new SortedPropertyMap();
    // The sort uses one key: that of the last leading item.
    OrderItem key = all.get(pushed.size() - 1);
    for (Request row : rows) {
      SortEntry entry = new SortEntry(key.getKey(row), row);
      // The map's key order gives the row order; each entry carries its row.
      sorted.put(entry, entry);
    }
    List<Request> result = new ArrayList<Request>();
    for (SortEntry entry : sorted.keySet()) {
      result.add(entry.getDescriptor());
    }
    // Each further item reorders only runs of rows equal on the item before it, using that pair of
    // keys.
    for (int i = pushed.size(); i < all.size(); i++) {
      List<ColumnMeta> keys = new ArrayList<ColumnMeta>();
      keys.add(all.get(i - 1));
      keys.add(all.get(i));
      PartialOrderSorter sorter = new PartialOrderSorter();
      sorter.setup(keys, this.context);
      result = sorter.process(result, true);
      // Marked ordered once its pass is done.
      all.get(i).setOrdered(true);
    }
    return result;
  }
}
