package FenraRel;

/**
 * Base of the expression nodes that are not operators of the parsed statement.
 */
public abstract class ExpressionBase extends Expression {}
