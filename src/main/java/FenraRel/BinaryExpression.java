/*
 * Holds an operator and its two operand expressions. For AND and OR, evaluate applies SQL
 * three-valued logic and skips the right operand when the left one decides. Every other operator
 * gets both operand values and is handed to the context's evaluator.
 */
package FenraRel;

/**
 * An operator with two operands: a comparison, or AND / OR with SQL's three-valued logic.
 */
public class BinaryExpression extends ExpressionNode
{
  private final Operator operator;
  private final Expression left;
  private final Expression right;

  public BinaryExpression(Operator operator, Expression left, Expression right)
  {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  public Operator getOperator() { return this.operator; }
  public Expression getLeft() { return this.left; }
  public Expression getRight() { return this.right; }

  /** The operator as SQL writes it. */
  public static String getOperatorName(Operator operator)
  {
    switch (operator) {
      case EQUAL: return "=";
      case NOT_EQUAL: return "<>";
      case BIGGER: return ">";
      case BIGGER_EQUAL: return ">=";
      case SMALLER: return "<";
      case SMALLER_EQUAL: return "<=";
      case NOT_IN: return "NOT IN";
      case IS_NOT: return "IS NOT";
      // Operators without a symbol are spelled by their enum name, for example AND or OR.
      default: return operator.name();
    }
  }

  @Override
  public Object evaluate(EvalContext context, RowCursor row) throws Exception
  {
    if (this.operator == Operator.AND || this.operator == Operator.OR) {
      boolean and = this.operator == Operator.AND;
      Boolean l = truth(context, this.left.evaluate(context, row));
      // A deciding left value is returned at once: false for AND, true for OR.
      if (l != null && l.booleanValue() != and) {
        return l;
      }
      Boolean r = truth(context, this.right.evaluate(context, row));
      if (r != null && r.booleanValue() != and) {
        return r;
      }
      // Neither side decided: unknown wins, so AND of true and null gives null, and OR of false
      // and false gives false.
      return (l == null || r == null) ? null : Boolean.valueOf(and);
    }
    // Both operands are evaluated, left first, before the evaluator compares them.
    return context.getEvaluator().evaluate(this.left.evaluate(context, row), this.right.evaluate(context, row), this.operator);
  }

  private static Boolean truth(EvalContext context, Object value)
  {
    // Null stays unknown; any other value goes through the converter with false as its default.
    return value == null ? null : Boolean.valueOf(context.getConverter().asBoolean(value, false));
  }
}
