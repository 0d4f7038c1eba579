package FenraRel;

import java.util.Comparator;

/**
 * How one aggregate of a statement takes each row's value into a group's AggregateCell. This base
 * computes COUNT, AVG (each value as its definition reads it, a double) and STRING_AGG; MIN and MAX
 * keep one of the values (MinMaxOperation). Nulls are not taken, except by COUNT(*), which counts
 * rows.
 */
public class AggregateOperation
{
  private final AggregateExpression expression;
  private final ColumnInfo column;
  private final StatementContext context;
  /**
   * Set from each row that passes a second argument, so every join uses the latest row's
   * separator.
   */
  private Object separator;

  public AggregateOperation(AggregateExpression expression, ColumnInfo column, StatementContext context)
  {
    this.expression = expression;
    this.column = column;
    this.context = context;
  }

  public static AggregateOperation create(AggregateExpression expression, ColumnInfo column, StatementContext context)
  {
    String name = expression.getDefinition().getName();
    if (name.equals("MIN") || name.equals("MAX")) {
      return new MinMaxOperation(expression, column, context);
    }
    return new AggregateOperation(expression, column, context);
  }

  /** Takes the row's values of the aggregate's arguments into the group's cell. */
  public void add(AggregateCell cell, Object[] args) throws Exception
  {
    if (this.expression.isCountAll()) {
      // COUNT(*) counts every row, nulls included, and keeps the count as the cell's value.
      cell.setValue(Integer.valueOf(++cell.count));
      return;
    }
    // A null value is not taken: it leaves count unchanged and the cell empty.
    if (args[0] == null) {
      return;
    }
    if (args.length > 1) {
      // Set before accumulate so the join for this row uses this row's separator.
      this.separator = args[1];
    }
    accumulate(cell, new ValueCell(args[0], this.column.getType(), true));
  }

  protected Cell accumulate(AggregateCell cell, Cell incoming) throws Exception
  {
    String name = this.expression.getDefinition().getName();
    Object value = incoming.getValue();
    cell.count++;
    if (name.equals("AVG")) {
      // Example: values 2 and 4 give total 6.0, count 2, value 3.0.
      cell.total += ((Number)this.expression.getDefinition().evaluate(this.context, new Object[] { value })).doubleValue();
      cell.setValue(Double.valueOf(cell.total / cell.count));
    } else if (name.equals("STRING_AGG")) {
      String text = this.context.getConverter().asString(value, "");
      // Example: "a", then "b" with separator "," gives "a,b"; the first value is taken without a
      // separator.
      cell.setValue(cell.isEmpty() ? text : cell.getValue() + this.context.getConverter().asString(this.separator, "") + text);
    } else {
      // COUNT of a column: the number of non-null values taken.
      cell.setValue(Integer.valueOf(cell.count));
    }
    return cell;
  }

  /** The aggregate's value for a group: a COUNT of nothing is 0, any other aggregate of nothing null. */
  public Object getResult(AggregateCell cell)
  {
    // Only COUNT turns an empty group into 0; AVG and STRING_AGG of nothing stay null.
    if (cell.isEmpty() && this.expression.getDefinition().getName().equals("COUNT")) {
      return Integer.valueOf(0);
    }
    return cell.getValue();
  }

  /** Whether the result is one of the values taken (then it keeps their kind). */
  public boolean selectsInputValue()
  {
    return false;
  }

  /** The order in which the value an operation keeps comes first: MAX reverses it. */
  public Comparator<Object> getCollation()
  {
    // MAX reverses the order, so for both MIN and MAX the kept value is the one sorting first.
    final boolean reverse = this.expression.getDefinition().getName().equals("MAX");
    return new Comparator<Object>() {
      public int compare(Object a, Object b)
      {
        try {
          int c = SortKey.compareValues(a, b, AggregateOperation.this.context);
          return reverse ? -c : c;
        } catch (Exception e) {
          // Comparator.compare cannot throw checked exceptions, so failures are wrapped.
          throw new IllegalStateException(e.getMessage(), e);
        }
      }
    };
  }
}
