package FenraRel;

/**
 * The clause of a statement that a step of work belongs to.
 */
public enum ClauseType
{
  /**
   * Only these two clauses are told apart.
   */
  Where, OrderBy
}
