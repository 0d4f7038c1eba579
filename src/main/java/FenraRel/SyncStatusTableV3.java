package FenraRel;

/**
 * The third layout of the sync status table: the second one with the job, so that several jobs
 * may sync the same target.
 */
public class SyncStatusTableV3 extends SyncStatusTable
{
  public SyncStatusTableV3()
  {
    // JOB_NAME comes last, so the V2 columns keep their positions.
    super(new String[] { "TABLE_NAME VARCHAR(255)", "LAST_SYNC_TIME TIMESTAMP", "SOURCE_NAME VARCHAR(255)", "JOB_NAME VARCHAR(255)" }, false);
  }
}
