package FenraRel;

/**
 * An operand of an expression node: a SqlExpression under the name its users give it.
 */
public interface Argument extends SqlExpression
{
  /** The argument's value, as evaluate gives it. */
  default Object compute(EvalContext context, RowCursor row) throws Exception
  {
    // A default, so an implementer only writes evaluate.
    return evaluate(context, row);
  }
}
