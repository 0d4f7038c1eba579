package FenraRel;

/**
 * Makes the row source of one source of a plan.
 */
public interface RowSourceFactory
{
  RowSource create(PlanNode plan, StatementContext context, ResultRequest request, JoinType joinType) throws Exception;
}
