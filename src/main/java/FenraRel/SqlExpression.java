package FenraRel;

/**
 * A node of a statement's expression tree as its users see it: a value for the current row, the
 * kind of that value, and whether it is the same for every row.
 */
public interface SqlExpression
{
  Object evaluate(EvalContext context, RowCursor row) throws Exception;

  /**
   * Known without a row, so it can be asked before any row is read.
   */
  DataType getResultType(EvalContext context) throws Exception;

  boolean isDeterministic() throws Exception;
}
