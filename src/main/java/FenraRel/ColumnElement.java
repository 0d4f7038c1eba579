package FenraRel;

/**
 * A column of a statement's query tree.
 */
public interface ColumnElement extends QueryElement
{
}
