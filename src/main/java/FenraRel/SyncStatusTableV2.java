package FenraRel;

/**
 * The second layout of the sync status table: the first one with the source the target was synced from.
 */
public class SyncStatusTableV2 extends SyncStatusTable
{
  public SyncStatusTableV2()
  {
    // The V1 columns keep their order, and SOURCE_NAME is added only at the end.
    super(new String[] { "TABLE_NAME VARCHAR(255)", "LAST_SYNC_TIME TIMESTAMP", "SOURCE_NAME VARCHAR(255)" }, false);
  }
}
