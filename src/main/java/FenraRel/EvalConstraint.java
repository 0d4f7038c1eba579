package FenraRel;

/**
 * The row an evaluator reads: a RowCursor under the name the evaluators give it.
 */
public interface EvalConstraint {}
