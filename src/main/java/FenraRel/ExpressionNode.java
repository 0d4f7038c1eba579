package FenraRel;

/**
 * An expression of the parsed statement that the query planner looks into: operators and column
 * references.
 */
public abstract class ExpressionNode extends Expression
{
}
