package FenraRel;

/**
 * A plan that is run once for each set of parameter values of a batch.
 */
public class BatchPlan extends ProjectionPlan
{
  public BatchPlan(int precision, int scale)
  {
    // Adds nothing of its own; everything is passed to ProjectionPlan.
    super(precision, scale);
  }
}
