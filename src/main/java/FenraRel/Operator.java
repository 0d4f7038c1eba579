package FenraRel;

/**
 * The operators of a WHERE clause: comparisons and the logical connectives.
 */
public enum Operator
{
  EQUAL, NOT_EQUAL, BIGGER, BIGGER_EQUAL, SMALLER, SMALLER_EQUAL, IN, NOT_IN, CONTAINS, LIKE, IS, IS_NOT,
  /**
   * AND and OR join conditions; the others relate two operands.
   */
  DISTINCT_FROM, NOT_DISTINCT_FROM, AND, OR
}
