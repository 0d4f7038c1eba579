package FenraRel;

/**
 * The node a statement was built into, after a visit that looked for the tables a matcher
 * accepts. Nothing in this engine acts on what the visit found, so the node reads as the built
 * one.
 */
public class MatchedQueryNode implements QueryNode
{
  private final QueryNode built;

  public MatchedQueryNode(QueryNode inner, QueryNode built, boolean matched, boolean noRequestVisited)
  {
    // Only built is kept: inner, matched and noRequestVisited are taken and not stored, so
    // getTable and getAlias answer for the built node.
    this.built = built;
  }

  public TableRef getTable() { return this.built.getTable(); }
  public String getAlias() { return this.built.getAlias(); }
}
