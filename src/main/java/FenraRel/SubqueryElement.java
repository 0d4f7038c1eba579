package FenraRel;

/**
 * A subquery of a statement's query tree.
 */
public interface SubqueryElement extends QueryElement
{
}
