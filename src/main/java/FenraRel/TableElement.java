package FenraRel;

/**
 * A table of a statement's query tree.
 */
public interface TableElement extends QueryElement
{
}
