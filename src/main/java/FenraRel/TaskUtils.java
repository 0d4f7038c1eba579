package FenraRel;

/**
 * What operations report on their output.
 */
public class TaskUtils
{
  /** Counts rows the operation changed. */
  public static void reportProgress(TaskOutput output, int rows)
  {
    // A -1 (nothing reported yet) counts as 0, e.g. -1 plus 5 gives 5.
    output.setRecordsAffected(Math.max(output.getRecordsAffected(), 0) + rows);
  }
}
