package FenraRel;

/**
 * An expression of a statement's query tree.
 */
public interface ExpressionElement extends QueryElement
{
}
