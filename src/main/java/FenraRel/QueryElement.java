package FenraRel;

/**
 * An element of a statement's query tree.
 */
public interface QueryElement
{
}
