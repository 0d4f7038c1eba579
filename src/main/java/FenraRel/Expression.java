package FenraRel;

/**
 * Anything that gives a value for the current row of a reader. It is the SqlExpression, Argument,
 * ColumnExpr and Evaluator of the nodes that take one under those names.
 */
public abstract class Expression implements Argument, ColumnExpr, Evaluator
{
  public abstract Object evaluate(EvalContext context, RowCursor row) throws Exception;

  /** The same evaluation, reached through the evaluators' names of the context and the row. */
  public Object evaluate(RowContext context, EvalConstraint row) throws Exception
  {
    // A context that is not an EvalContext, or a row that is not a RowCursor, fails with
    // ClassCastException.
    return evaluate((EvalContext)context, (RowCursor)row);
  }

  /** The type of the value, where the expression knows it. */
  public TypeInfo getMetadata(EvalContext context) throws Exception
  {
    return null;
  }

  /** The kind of the value, from its metadata; null where the expression does not know it. */
  public DataType getResultType(EvalContext context) throws Exception
  {
    // Missing metadata gives a null type, not an error.
    TypeInfo meta = getMetadata(context);
    return meta == null ? null : new DataType(meta.type, meta.scale);
  }

  /**
   * Counted as deterministic unless a subclass says otherwise.
   */
  public boolean isDeterministic() throws Exception
  {
    return true;
  }
}
