package FenraRel;

/**
 * An item that carries an expression of the statement.
 */
public interface ExpressionHolder
{
  /**
   * Returns the carried expression in its ColumnExpr form.
   */
  ColumnExpr getExpression();
}
