/*
 * Carries the parts of a SELECT that a pushdown step hands to the source. The select node, the
 * scalar flag and the mode are fixed at construction, while the clauses, limits, select list and
 * request are set afterwards and stay null until then. The filter lists are final and are filled
 * through their getters, and the select columns and order items start empty but can be replaced.
 */
package FenraRel;

/**
 * What a pushdown step hands to the source for a SELECT: its WHERE, HAVING, limit, offset, select
 * list, request, filters and ORDER BY items.
 */
public class PushdownResult extends PushdownNode
{
  /** Immediate: the source gives its result at once (a scalar subquery or an aggregate). */
  public enum Mode { Deferred, Immediate }

  private final SelectNode select;
  private final boolean scalar;
  private final Mode mode;
  private ColumnExpr where;
  private ColumnExpr having;
  private RowLimit limit;
  private RowLimit offset;
  private ItemList<ColumnExpr> selectList;
  /**
   * Starts empty, so getSelectColumns gives a list until setSelectList replaces it.
   */
  private ItemList<ColumnExpr> selectColumns = new ItemList<ColumnExpr>();
  private ResultRequest request;
  /**
   * Final lists: callers add to them through getFilters and getExtraFilters rather than replacing
   * them.
   */
  private final ItemList<Filter> filters = new ItemList<Filter>();
  private ItemList<Filter> pushedFilters;
  private final ItemList<Filter> extraFilters = new ItemList<Filter>();
  private ItemList<OrderItem> orderItems = new ItemList<OrderItem>();

  public PushdownResult(SelectNode select)
  {
    // Without a flag and mode, the result is not scalar and is Deferred.
    this(select, false, Mode.Deferred);
  }

  public PushdownResult(SelectNode select, boolean scalar, Mode mode)
  {
    this.select = select;
    this.scalar = scalar;
    this.mode = mode;
  }

  public void setWhere(ColumnExpr where) { this.where = where; }
  public void setHaving(ColumnExpr having) { this.having = having; }
  public void setLimit(RowLimit limit) { this.limit = limit; }
  public void setOffset(RowLimit offset) { this.offset = offset; }

  /**
   * The select list and its columns are always replaced together.
   */
  public void setSelectList(ItemList<ColumnExpr> selectList, ItemList<ColumnExpr> selectColumns)
  {
    this.selectList = selectList;
    this.selectColumns = selectColumns;
  }

  public ItemList<ColumnExpr> getSelectColumns() { return this.selectColumns; }
  public void setRequest(ResultRequest request) { this.request = request; }
  public ItemList<Filter> getFilters() { return this.filters; }
  public void setPushedFilters(ItemList<Filter> pushedFilters) { this.pushedFilters = pushedFilters; }
  public ItemList<Filter> getExtraFilters() { return this.extraFilters; }
  /**
   * Returns the live list, so items added by the caller are kept in this result.
   */
  public ItemList<OrderItem> getOrderItems() { return this.orderItems; }
  public void setOrderItems(ItemList<OrderItem> orderItems) { this.orderItems = orderItems; }
}
