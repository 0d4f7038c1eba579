package FenraRel;

/**
 * How a result is joined to the one before it.
 */
public enum JoinType
{
  /**
   * NONE marks a result not joined to the one before.
   */
  NONE, INNER, LEFT
}
