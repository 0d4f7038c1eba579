package FenraRel;

/**
 * A SELECT of a statement's query tree.
 */
public interface SelectElement extends QueryElement
{
}
