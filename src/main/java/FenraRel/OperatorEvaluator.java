package FenraRel;

/**
 * Applies a binary operator to two values.
 */
public interface OperatorEvaluator
{
  /**
   * May throw any exception, which callers must handle or pass on.
   */
  Object evaluate(Object lhs, Object rhs, Operator operator) throws Exception;
}
