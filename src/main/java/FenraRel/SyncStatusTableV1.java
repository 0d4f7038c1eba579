package FenraRel;

/**
 * The first layout of the sync status table: a row a target table, with the time of its last sync.
 */
public class SyncStatusTableV1 extends SyncStatusTable
{
  public SyncStatusTableV1()
  {
    // The false flag is passed by every layout except the latest, V4.
    super(new String[] { "TABLE_NAME VARCHAR(255)", "LAST_SYNC_TIME TIMESTAMP" }, false);
  }
}
