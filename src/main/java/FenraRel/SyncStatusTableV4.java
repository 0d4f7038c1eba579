package FenraRel;

/**
 * The latest layout of the sync status table: the third one with the count of rows the last sync wrote.
 */
public class SyncStatusTableV4 extends SyncStatusTable
{
  public SyncStatusTableV4()
  {
    // Only this layout passes true; its five columns extend V3's in the same order.
    super(new String[] { "TABLE_NAME VARCHAR(255)", "LAST_SYNC_TIME TIMESTAMP", "SOURCE_NAME VARCHAR(255)", "JOB_NAME VARCHAR(255)", "ROW_COUNT BIGINT" }, true);
  }
}
