package FenraRel;

/**
 * An operand of an expression node: a SqlExpression under the name its users give it.
 */
public interface Argument extends SqlExpression {}
