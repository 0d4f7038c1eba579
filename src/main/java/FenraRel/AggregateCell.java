package FenraRel;

import java.util.Comparator;

/**
 * The running value of one aggregate for one group, with the count of values it has taken and,
 * for AVG, their total.
 */
public class AggregateCell implements Cell
{
  private Object value;
  /**
   * Stays true until the first setValue; getResult uses it to turn a COUNT of nothing into 0.
   */
  private boolean empty = true;
  /**
   * count and total are package fields that AggregateOperation updates directly.
   */
  int count;
  double total;

  public Object getValue() { return this.value; }

  public boolean isEmpty() { return this.empty; }

  public void setValue(Object value)
  {
    this.value = value;
    this.empty = false;
  }

  /** Below 0 when this cell's value comes first under the collation. */
  public int compare(Cell other, Comparator<Object> collation)
  {
    return collation.compare(this.value, other.getValue());
  }
}
