/*
 * Keeps one sync status row per job, source and target in a status table, and moves older table
 * layouts over through a backup table. To read a table, it matches that table's columns against
 * the handler versions, newest first, and binds the first one that matches. syncStatus uses the
 * state of the current and backup tables to decide where the row comes from. writeStatus then puts
 * that row into a status table with the newest layout, and creates the table when needed.
 */
package FenraRel;

public class SyncStatusManager
{
  private DataProvider connection;
  private ExecutionContext context;
  private TaskContext config;
  private ResultRequest statusTable;
  private ResultRequest backupStatusTable;
  private static String statusTableName = "CDATA_SYNC_STATUS";
  private static String backupTableName = "CDATA_SYNC_STATUS_BACKUP";
  /**
   * Order matters: findHandler returns the first match, and latestHandler relies on index 0 being
   * the newest layout.
   */
  private static SyncStatusTable[] handlers = { new SyncStatusTableV4(), new SyncStatusTableV3(), new SyncStatusTableV2(), new SyncStatusTableV1() };

  public SyncStatusManager(TaskContext config, DataProvider connection, ExecutionContext context) {
    this.config = config;
    this.context = context;
    this.connection = connection;

    String catalog = this.config.getCatalog();
    String schema = this.config.getSchema();

    // Both table references are built once from the configured catalog and schema, and neither
    // table has to exist yet.
    this.statusTable = ResultRequest.create(catalog, schema, statusTableName).build();
    this.backupStatusTable = ResultRequest.create(catalog, schema, backupTableName).build();
  }

  public int syncStatus(SyncJob job, String sourceName, String targetName)
    throws Exception
  {
    // Stays 0 when no row is found to copy, and becomes 1 once writeStatus writes a row.
    int result = 0;
    SyncStatusTable currentTable = findHandler(this.statusTable);
    // With no readable status table, a row found in the backup table goes through writeStatus with
    // a null target, so a newest-layout status table is created and the row is inserted.
    if (currentTable == null) {
      SyncStatusTable backupTable = findHandler(this.backupStatusTable);
      if (backupTable != null)
      {
        SyncStatusRow row = null;
        try {
          row = backupTable.queryStatus(job, sourceName, targetName);
        } catch (Exception e) {
          throw new Exception("Unable to query the status table.", e);
        }

        if (row != null)
          try {
            result = writeStatus(currentTable, row, job, sourceName, targetName);
          } catch (Exception e) {
            throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", e);
          }
      }
    }
    else if (currentTable.isLatestVersion()) {
      // The status table is already the newest: any matching row still in the backup table is
      // merged in, updating an existing row or inserting a new one.
      SyncStatusTable backupTable = findHandler(this.backupStatusTable);
      if (backupTable != null) {
        SyncStatusRow row = null;
        try {
          row = backupTable.queryStatus(job, sourceName, targetName);
        } catch (Exception e) {
          throw new Exception("Unable to query the status table.", e);
        }

        if (row != null)
          try {
            result = writeStatus(currentTable, row, job, sourceName, targetName);
          } catch (Exception e) {
            throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", e);
          }
      }
    }
    else {
      /* 状态表不是最新版本：先备份到备份表，再按最新版本重建并写入 */
      SyncStatusTable backupTable = findHandler(this.backupStatusTable);
      // The earlier backup table is dropped before upgradeTable copies the status table into the
      // backup name.
      if (backupTable != null) {
        backupTable.dropTable();
      }
      try {
        // From here on, currentTable is the old-layout handler bound to the backup copy, so the
        // row is read from that copy.
        currentTable = upgradeTable(currentTable);
      } catch (Exception e) {
        throw new Exception("Failed to backup the old status row.", e);
      }

      SyncStatusRow row = null;
      try {
        row = currentTable.queryStatus(job, sourceName, targetName);
      } catch (Exception e) {
        throw new Exception("Unable to query the status table.", e);
      }

      if (row != null)
        try {
          // A null target makes writeStatus bind the newest handler to the status table, create
          // the table and insert the row.
          result = writeStatus(null, row, job, sourceName, targetName);
        } catch (Exception e) {
          throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", e);
        }
    }
    return result;
  }

  /**
   * True only when the status table exists with a recognised layout older than the newest. A
   * missing or unrecognised table gives false.
   */
  public boolean isUpgradeRequired() {
    SyncStatusTable handler = findHandler(this.statusTable);

    return (handler != null) && (!handler.isLatestVersion());
  }

  static SyncStatusTable latestHandler() {
    return handlers[0];
  }

  private SyncStatusTable findHandler(ResultRequest table) {
    ColumnInfo[] columns = null;
    try {
      // Any exception while reading the columns, including one for a missing table, is treated as
      // no matching handler.
      columns = this.connection.getColumns(table.getCatalog(), table.getSchema(), table.getTable(), null);
    } catch (Exception e) {
      return null;
    }

    for (SyncStatusTable handler : handlers) {
      if (handler.matches(columns))
      {
        return handler.bind(this.config, this.connection, table, this.context);
      }
    }
    return null;
  }

  /**
   * With a null target, it creates the newest-layout status table before inserting. Otherwise the
   * target must already be the newest layout, and the row is updated or inserted depending on
   * whether a matching row exists. It returns 1 in both cases, and any failure throws instead.
   */
  private int writeStatus(SyncStatusTable target, SyncStatusRow row, SyncJob job, String sourceName, String targetName) throws Exception
  {
    if (target == null) {
      target = latestHandler().bind(this.config, this.connection, this.statusTable, this.context);
      target.createTable();
      target.insertStatus(row);
    } else {
      if (!target.isLatestVersion()) {
        throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is not the latest version.");
      }
      SyncStatusRow existing = target.queryStatus(job, sourceName, targetName);

      if (existing != null)
        target.updateStatus(row);
      else {
        target.insertStatus(row);
      }
    }
    return 1;
  }

  /**
   * The old table must exist and must be older than the newest layout. It copies the status table
   * into the backup table and returns the old handler bound to that backup.
   */
  private SyncStatusTable upgradeTable(SyncStatusTable oldTable) throws Exception {
    if (oldTable == null) {
      throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table does not exist.");
    }
    if (oldTable.isLatestVersion()) {
      throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is already the latest version.");
    }
    SyncTableUtils.copyTable(this.connection, this.statusTable, this.backupStatusTable);
    return oldTable.bind(this.config, this.connection, this.backupStatusTable, this.context);
  }
}
