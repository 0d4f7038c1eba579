package FenraRel;

/**
 * A whole compiled plan.
 */
public abstract class QueryPlan extends PlanNode
{
  /**
   * A whole plan is its own plan.
   */
  public QueryPlan getPlan() { return this; }
}
