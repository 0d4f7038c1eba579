package FenraRel;

/**
 * A node of a compiled statement's plan.
 */
public abstract class PlanNode
{
  /** The node the plan starts from. */
  public PlanNode getRoot() { return this; }

  /** The plan this node belongs to. */
  public abstract QueryPlan getPlan();
}
