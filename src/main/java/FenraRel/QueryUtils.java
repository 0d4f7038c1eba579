package FenraRel;

/**
 * Questions about a query's target.
 */
public class QueryUtils
{
  /** A target that is an expression, not a table, gives one value. */
  public static boolean isScalar(Expression expression)
  {
    // Only a null expression counts as not scalar.
    return expression != null;
  }
}
