package FenraRel;

import java.sql.Timestamp;

/**
 * One row of the sync status table: which job synced which source into which target table, when
 * it last did, and how many rows it wrote then. Read and written by the table's column names.
 */
public class SyncStatusRow
{
  private String jobName;
  private String sourceName;
  private String targetName;
  private Timestamp lastSyncTime;
  private long rowCount;

  public SyncStatusRow(String jobName, String sourceName, String targetName, Timestamp lastSyncTime, long rowCount)
  {
    this.jobName = jobName;
    this.sourceName = sourceName;
    this.targetName = targetName;
    this.lastSyncTime = lastSyncTime;
    this.rowCount = rowCount;
  }

  public Timestamp getLastSyncTime()
  {
    return this.lastSyncTime;
  }

  /** The value of a status table column (JOB_NAME, SOURCE_NAME, TABLE_NAME, LAST_SYNC_TIME, ROW_COUNT). */
  public Object get(String column)
  {
    // Column names match in any case.
    String c = column.toUpperCase();
    if (c.equals("JOB_NAME")) return this.jobName;
    if (c.equals("SOURCE_NAME")) return this.sourceName;
    if (c.equals("TABLE_NAME")) return this.targetName;
    if (c.equals("LAST_SYNC_TIME")) return this.lastSyncTime;
    // Any other name, ROW_COUNT or not, gives the count, boxed as a Long.
    return Long.valueOf(this.rowCount);
  }

  public void set(String column, Object value)
  {
    String c = column.toUpperCase();
    // The casts throw ClassCastException for a value of another type.
    if (c.equals("JOB_NAME")) this.jobName = (String)value;
    else if (c.equals("SOURCE_NAME")) this.sourceName = (String)value;
    else if (c.equals("TABLE_NAME")) this.targetName = (String)value;
    else if (c.equals("LAST_SYNC_TIME")) this.lastSyncTime = (Timestamp)value;
    else if (value != null) this.rowCount = ((Number)value).longValue();
  }
}
