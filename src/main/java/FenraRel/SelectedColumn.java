package FenraRel;

/**
 * One item of a select list: the expression, and the name the result gives it (its alias, or the
 * column's own name).
 */
public class SelectedColumn
{
  private final Expression expression;
  private final String alias;

  public SelectedColumn(Expression expression, String alias)
  {
    this.expression = expression;
    // Null when the item has no AS name.
    this.alias = alias;
  }

  public Expression getExpression() { return this.expression; }
  public String getAlias() { return this.alias; }

  /** The column the item names, or null for an item that is not a plain column. */
  public String getName()
  {
    // Even with an alias, this is the column's own name.
    return this.expression instanceof ColumnReference ? ((ColumnReference)this.expression).getColumnName() : null;
  }
}
