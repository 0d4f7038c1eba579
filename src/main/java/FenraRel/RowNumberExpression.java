package FenraRel;

/**
 * ROW_NUMBER() OVER (...) in a select list: it reads the _ROW_NUMBER_ column that RowNumberOperator
 * fills in each row the client holds.
 */
public class RowNumberExpression extends ExpressionNode
{
  /**
   * The column is found by name alone, with no table qualifier.
   */
  private final ColumnReference column = new ColumnReference(null, "_ROW_NUMBER_");

  @Override
  public Object evaluate(EvalContext context, RowCursor row) throws Exception
  {
    return this.column.evaluate(context, row);
  }

  @Override
  public DataType getResultType(EvalContext context)
  {
    // Declared INTEGER whatever the column holds.
    return new DataType(java.sql.Types.INTEGER, 0);
  }
}
