package FenraRel;

/**
 * Base of the expressions written against a RowContext: their evaluate and result type answer
 * for the EvalContext and RowCursor the others use.
 */
public abstract class EvaluatorBase extends Expression
{
  /**
   * Declared abstract again so subclasses must supply it; otherwise this bridge and Expression's
   * would call each other endlessly.
   */
  @Override
  public abstract Object evaluate(RowContext context, EvalConstraint row) throws Exception;

  /**
   * Defaults to null, meaning the type is not known.
   */
  public ValueType getResultType(RowContext context) throws Exception
  {
    return null;
  }

  @Override
  public Object evaluate(EvalContext context, RowCursor row) throws Exception
  {
    return evaluate((RowContext)context, (EvalConstraint)row);
  }

  @Override
  public DataType getResultType(EvalContext context) throws Exception
  {
    return getResultType((RowContext)context);
  }
}
