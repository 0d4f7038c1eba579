package FenraRel;

/**
 * A node of a query's tree, as the planner and the query visitors build it.
 */
public interface QueryNode
{
  TableRef getTable();

  String getAlias();
}
