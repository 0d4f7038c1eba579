package FenraRel;

import java.util.Hashtable;
import java.util.List;

/**
 * A step that hands part of a query's work to the source of its rows (PushdownContext), with the
 * helpers the steps share for ORDER BY items.
 */
public abstract class PushdownBase
{
  /**
   * Shared by every step built on this source; the static helpers take their context as an
   * argument instead.
   */
  protected final PushdownContext context;

  protected PushdownBase(PushdownContext context)
  {
    this.context = context;
  }

  /**
   * Always true here, so every step built on this base offers itself for pushdown.
   */
  public boolean canPushDown()
  {
    return true;
  }

  protected abstract PushdownNode createPushdownNode(PushdownContext context, QueryContext queryContext) throws Exception;

  /**
   * Adds the item's expression to the expressions the source must give, and to the source's order
   * when it takes one more item; true when it did.
   */
  protected static boolean pushOrderItem(ColumnExpr expression, List existingOrderItems, ItemList<ColumnExpr> sexprs, PushdownContext context, boolean add)
  {
    // The expression is added to sexprs even when the source refuses the order item, so the source
    // returns it either way.
    sexprs.add(expression);
    // The one-item limit is counted on the context's OrderBy items, not on existingOrderItems.
    if (!context.allowsAdd(add)) {
      return false;
    }
    existingOrderItems.add(expression);
    return true;
  }

  /**
   * The names the source gives the expressions it returns, by the expression's column name; the
   * source's own columns keep theirs, so only customSelect renames.
   */
  protected static Hashtable<String, String> buildSelectList(QueryContext queryContext, PushdownContext context, ItemList<ColumnExpr> sexprs, ResultRequest request,
      ItemList<Filter> filters, ItemList<Filter> selectedFilters, Hashtable<String, String> customSelect, ItemList<Filter> subqueryFilters, ClauseType clause)
  {
    // The caller's customSelect is returned itself, not a copy, so later changes to the result
    // show in it.
    return customSelect == null ? new Hashtable<String, String>() : customSelect;
  }

  /** A column the select list renamed is read under its new name. */
  protected static ColumnExpr rebuildOrderItemExpr(ColumnExpr expression, Hashtable<String, String> selectList)
  {
    // Only a plain column reference is renamed; any other expression passes through unchanged.
    if (expression instanceof ColumnReference && selectList.containsKey(((ColumnReference)expression).getColumnName())) {
      return new ColumnReference(null, selectList.get(((ColumnReference)expression).getColumnName()));
    }
    return expression;
  }

  /** The order can go to the source when no filter of a subquery stands in its way. */
  protected boolean canPushOrderBy(QueryContext queryContext, PushdownContext context, ItemList<Filter> allFilters, ResultRequest request,
      ItemList<Filter> selectedFilters, ItemList<Filter> subqueryFilters, Hashtable<String, String> customSelect, ItemList<Filter> extraFilters)
  {
    // A null list counts as no subquery filters.
    return subqueryFilters == null || subqueryFilters.isEmpty();
  }

  /** Subqueries pushed with the filters; the engine's statements have none. */
  protected void applyPushedSubqueries(ItemList<Filter> subqueryFilters, QueryContext queryContext)
  {
  }
}
