package FenraRel;

/**
 * A statement as the root node of its query tree.
 */
public interface Statement extends QueryNode
{
}
