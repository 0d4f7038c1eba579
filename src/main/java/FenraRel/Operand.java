package FenraRel;

/**
 * One side of a condition: a column of the table, or a value written as text.
 */
public class Operand
{
  public String value;
  public ColumnInfo column;

  /**
   * Both are stored as given; nothing here checks which one is set.
   */
  public Operand(String value, ColumnInfo column)
  {
    this.value = value;
    this.column = column;
  }
}
