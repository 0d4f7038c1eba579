package FenraRel;

/**
 * A source that is a subquery; a scalar one gives one value.
 */
public class SubqueryExpr
{
  /**
   * Fixed at construction; a scalar subquery yields one value.
   */
  private final boolean scalar;

  public SubqueryExpr(boolean scalar)
  {
    this.scalar = scalar;
  }

  public boolean isScalar() { return this.scalar; }
}
