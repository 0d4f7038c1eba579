package FenraRel;

/**
 * One item of an ORDER BY (or of the ORDER BY of a window): its expression, direction, where its
 * nulls go and its position in the list. As the header of a sort key it gives the key of a row:
 * the row's values of this item and of the items before it (so rows tied on those are ordered by
 * this one), and says whether the rows already come in its order.
 */
public class OrderItem implements ColumnMeta, ExpressionHolder
{
  private final ColumnExpr expression;
  private final Boolean ascending;
  private final Boolean nullsLast;
  private final Integer position;
  /**
   * Null for the first item of the list, whose key starts the chain.
   */
  private OrderItem previous;
  private boolean ordered;
  private StatementContext context;

  public OrderItem(ColumnExpr expression, Boolean ascending, Boolean nullsLast, Integer position)
  {
    this.expression = expression;
    this.ascending = ascending;
    this.nullsLast = nullsLast;
    this.position = position;
  }

  public ColumnExpr getExpression() { return this.expression; }
  public Boolean getDirection() { return this.ascending; }
  public Boolean getNullOrdering() { return this.nullsLast; }
  public Integer getPosition() { return this.position; }

  /** The item whose key comes first in this item's key. */
  public void follow(OrderItem previous) { this.previous = previous; }

  /** Rows reach the sort already in this item's order. */
  public void setOrdered(boolean ordered) { this.ordered = ordered; }

  /**
   * False until setOrdered(true) is called.
   */
  public boolean isOrderable() { return this.ordered; }

  /** Any item the client can evaluate can finish an order. */
  public boolean isSecondaryOrderable() { return true; }

  /**
   * Must be called before getKey, which evaluates the expression in this context.
   */
  public void init(StatementContext context) { this.context = context; }

  public Object getKey(Request row) throws Exception
  {
    // The key is built from the front. For items a, b, c linked c to b to a, c's key holds a's
    // value, then b's, then c's.
    SortKey before = this.previous == null ? null : (SortKey)this.previous.getKey(row);
    return new SortKey(before, this.expression.evaluate(this.context, row), this, this.context);
  }
}
