package FenraRel;

/**
 * An expression as the evaluators see it: a value for the current row, read through a RowContext.
 */
public interface Evaluator
{
  Object evaluate(RowContext context, EvalConstraint row) throws Exception;

  /**
   * Expression answers true unless a subclass overrides it.
   */
  boolean isDeterministic() throws Exception;
}
