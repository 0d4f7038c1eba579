package FenraRel;

/**
 * A condition of a WHERE clause that the service applies: the request parameter it becomes, its
 * value, its operator and the column it tests.
 */
public class FilterCondition
{
  private final String name;
  private final String value;
  private final Operator operator;
  private final ColumnInfo column;

  /**
   * All four values are final, so a condition never changes after construction.
   */
  public FilterCondition(String name, String value, Operator operator, ColumnInfo column)
  {
    this.name = name;
    // The value is held as text, whatever the column's type.
    this.value = value;
    this.operator = operator;
    this.column = column;
  }

  public String getName() { return this.name; }
  public String getValue() { return this.value; }
  public Operator getOperator() { return this.operator; }
  public ColumnInfo getColumn() { return this.column; }
}
