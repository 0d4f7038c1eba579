package FenraRel;

/**
 * The plan of a query that projects columns: how many it gives (precision; 0 for all the table's
 * columns) and whether it summarises rows (scale 1) or not (0).
 */
public class ProjectionPlan extends QueryPlan
{
  private final int precision;
  /**
   * Only 0 and 1 have a meaning; nothing here checks the range.
   */
  private final int scale;

  public ProjectionPlan(int precision, int scale)
  {
    this.precision = precision;
    this.scale = scale;
  }

  public int getPrecision() { return this.precision; }
  public int getScale() { return this.scale; }
}
