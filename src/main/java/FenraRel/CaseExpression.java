package FenraRel;

import java.util.List;

/**
 * CASE WHEN ... THEN ... [ELSE ...] END: the value of the first arm whose condition holds, else
 * the ELSE value (null without one). Each arm is a ConditionalExpression.
 */
public class CaseExpression extends ExpressionNode
{
  private final List<ConditionalExpression> arms;
  private final Expression otherwise;

  public CaseExpression(List<ConditionalExpression> arms, Expression otherwise)
  {
    this.arms = arms;
    this.otherwise = otherwise;
  }

  @Override
  public Object evaluate(EvalContext context, RowCursor row) throws Exception
  {
    for (ConditionalExpression arm : this.arms) {
      Object value = arm.evaluate(context, row);
      // An arm whose condition fails returns SKIP_VALUE. A null return is a real THEN NULL and
      // ends the search.
      if (value != ConditionalExpression.SKIP_VALUE) {
        return value;
      }
    }
    return this.otherwise == null ? null : this.otherwise.evaluate(context, row);
  }

  @Override
  public DataType getResultType(EvalContext context) throws Exception
  {
    // The type comes from the first arm alone, so arms must not be empty.
    return this.arms.get(0).getResultType(context);
  }
}
