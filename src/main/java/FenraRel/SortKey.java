package FenraRel;

/**
 * The key a row sorts by: its values of the ORDER BY items up to one of them, compared item by item
 * with each item's direction. Values compare as the WHERE clause compares them (numbers, dates and
 * text by their types, text without regard to case); nulls come first unless the item puts them
 * last.
 */
public class SortKey implements Comparable<SortKey>
{
  /**
   * The key of the earlier ORDER BY items. It is compared before this item's value.
   */
  private final SortKey before;
  private final Object value;
  private final OrderItem item;
  private final StatementContext context;

  public SortKey(SortKey before, Object value, OrderItem item, StatementContext context)
  {
    this.before = before;
    this.value = value;
    this.item = item;
    this.context = context;
  }

  /** The key is null and its nulls come first. */
  public boolean isNull()
  {
    // True only for a one-item key with a null value whose item does not ask for nulls last.
    return this.before == null && this.value == null && !Boolean.TRUE.equals(this.item.getNullOrdering());
  }

  public int compareTo(SortKey other, StatementContext context) throws Exception
  {
    if (this.before != null) {
      // Both keys must be built over the same ORDER BY items, or other.before may be null.
      int c = this.before.compareTo(other.before, context);
      if (c != 0) {
        return c;
      }
    }
    if (this.value == null || other.value == null) {
      if (this.value == other.value) {
        return 0;
      }
      // Direction does not move nulls. With DESC, nulls still come first unless NULLS LAST is
      // given.
      return (this.value == null) == Boolean.TRUE.equals(this.item.getNullOrdering()) ? 1 : -1;
    }
    int c = compareValues(this.value, other.value, context);
    // A null direction sorts ascending. Only FALSE (DESC) reverses.
    return Boolean.FALSE.equals(this.item.getDirection()) ? -c : c;
  }

  public int compareTo(SortKey other)
  {
    try {
      return compareTo(other, this.context);
    } catch (Exception e) {
      // Comparable cannot throw checked exceptions, so an evaluator failure surfaces unchecked
      // during a sort.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /** -1, 0 or 1 as a is smaller than, equal to or bigger than b, by the context's evaluator. */
  static int compareValues(Object a, Object b, EvalContext context) throws Exception
  {
    // Values neither smaller nor bigger, equal ones included, compare as 0.
    if (Boolean.TRUE.equals(context.getEvaluator().evaluate(a, b, Operator.SMALLER))) {
      return -1;
    }
    return Boolean.TRUE.equals(context.getEvaluator().evaluate(a, b, Operator.BIGGER)) ? 1 : 0;
  }
}
