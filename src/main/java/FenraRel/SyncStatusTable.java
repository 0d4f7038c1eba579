package FenraRel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * One layout of the sync status table, by its column definitions. A handler knows its layout by
 * a table's columns; bound to a table of a database it reads and writes the status rows there.
 * A row is found by the job, source and target columns the layout has.
 */
public class SyncStatusTable
{
  private final String[] columns;
  private final boolean latest;
  private DataProvider provider;
  private ResultRequest table;

  protected SyncStatusTable(String[] columns, boolean latest)
  {
    this.columns = columns;
    this.latest = latest;
  }

  private static String name(String definition)
  {
    // A definition is the column name, a space, then its SQL type: "ROW_COUNT BIGINT" gives
    // "ROW_COUNT". One with no space throws StringIndexOutOfBoundsException.
    return definition.substring(0, definition.indexOf(' '));
  }

  private static boolean isKey(String name)
  {
    // These three columns identify a row; the rest are the data an update writes.
    return name.equals("TABLE_NAME") || name.equals("SOURCE_NAME") || name.equals("JOB_NAME");
  }

  /** Whether a table's columns are those of this layout, in any order and case. */
  public boolean matches(ColumnInfo[] found)
  {
    // The counts must agree, so a table with an extra column does not match.
    if (found == null || found.length != this.columns.length) {
      return false;
    }
    for (String definition : this.columns) {
      boolean has = false;
      for (ColumnInfo column : found) {
        // Only names are compared; the column types are not checked.
        has = has || column.getName().equalsIgnoreCase(name(definition));
      }
      if (!has) {
        return false;
      }
    }
    return true;
  }

  public boolean isLatestVersion()
  {
    return this.latest;
  }

  /** This layout bound to a table of a database. */
  public SyncStatusTable bind(TaskContext config, DataProvider provider, ResultRequest table, ExecutionContext context)
  {
    // A fresh copy, so this layout stays unbound and can be bound to other tables.
    SyncStatusTable bound = new SyncStatusTable(this.columns, this.latest);
    bound.provider = provider;
    bound.table = table;
    return bound;
  }

  /** The columns of the layout joined for SQL: "a = ? AND b = ?" (keys) or "a = ?, b = ?" (the rest). */
  private String columnList(boolean keys, String separator) throws Exception
  {
    StringBuilder sql = new StringBuilder();
    for (String definition : this.columns) {
      if (isKey(name(definition)) == keys) {
        sql.append(sql.length() == 0 ? "" : separator).append(this.provider.quote(name(definition))).append(" = ?");
      }
    }
    return sql.toString();
  }

  /** Sets the values of the key (or other) columns from the given parameter index on; returns the next index. */
  private int setValues(PreparedStatement statement, int index, SyncStatusRow row, boolean keys) throws Exception
  {
    for (String definition : this.columns) {
      // Walks the columns in the same order as columnList, so each value lands on its own marker.
      if (isKey(name(definition)) == keys) {
        statement.setObject(index++, row.get(name(definition)));
      }
    }
    return index;
  }

  /** The row of a job's sync from a source to a target, or null; columns the layout lacks keep the values asked for. */
  public SyncStatusRow queryStatus(SyncJob job, String sourceName, String targetName) throws Exception
  {
    // Starts from the keys asked for; only non-key columns are read from the row found.
    SyncStatusRow row = new SyncStatusRow(job.getName(), sourceName, targetName, null, 0);
    PreparedStatement statement = this.provider.getConnection().prepareStatement("SELECT * FROM " + this.provider.name(this.table) + " WHERE " + columnList(true, " AND "));
    try {
      setValues(statement, 1, row, true);
      ResultSet rs = statement.executeQuery();
      // Only the first matching row is read.
      if (!rs.next()) {
        return null;
      }
      for (String definition : this.columns) {
        if (!isKey(name(definition))) {
          row.set(name(definition), rs.getObject(name(definition)));
        }
      }
      return row;
    } finally {
      // Under JDBC, closing the statement also closes its result set.
      statement.close();
    }
  }

  public void dropTable() throws Exception
  {
    this.provider.execute("DROP TABLE " + this.provider.name(this.table));
  }

  /** Creates the table in this layout; a table of that name is dropped first. */
  public void createTable() throws Exception
  {
    // The table is taken to exist when the provider reports any columns for it.
    if (this.provider.getColumns(this.table.getCatalog(), this.table.getSchema(), this.table.getTable(), null).length > 0) {
      dropTable();
    }
    StringBuilder sql = new StringBuilder("CREATE TABLE ").append(this.provider.name(this.table)).append(" (");
    for (int i = 0; i < this.columns.length; i++) {
      // The text from the definition's first space on, space included, follows the quoted name:
      // "ROW_COUNT BIGINT" adds " BIGINT".
      sql.append(i == 0 ? "" : ", ").append(this.provider.quote(name(this.columns[i]))).append(this.columns[i].substring(this.columns[i].indexOf(' ')));
    }
    this.provider.execute(sql.append(")").toString());
  }

  public void insertStatus(SyncStatusRow row) throws Exception
  {
    StringBuilder names = new StringBuilder();
    StringBuilder markers = new StringBuilder();
    for (String definition : this.columns) {
      names.append(names.length() == 0 ? "" : ", ").append(this.provider.quote(name(definition)));
      // One marker per column, in layout order, matching the values bound below.
      markers.append(markers.length() == 0 ? "?" : ", ?");
    }
    PreparedStatement statement = this.provider.getConnection().prepareStatement("INSERT INTO " + this.provider.name(this.table) + " (" + names + ") VALUES (" + markers + ")");
    try {
      for (int i = 0; i < this.columns.length; i++) {
        statement.setObject(i + 1, row.get(name(this.columns[i])));
      }
      statement.executeUpdate();
    } finally {
      statement.close();
    }
  }

  /** Writes the row's time and count over the stored row of the same job, source and target. */
  public void updateStatus(SyncStatusRow row) throws Exception
  {
    PreparedStatement statement = this.provider.getConnection().prepareStatement("UPDATE " + this.provider.name(this.table) + " SET " + columnList(false, ", ") + " WHERE " + columnList(true, " AND "));
    try {
      // The SET values take the first markers and the keys follow, the order the SQL lists them.
      // With two data columns and three keys, the data go to 1 and 2 and the keys to 3 to 5.
      setValues(statement, setValues(statement, 1, row, false), row, true);
      statement.executeUpdate();
    } finally {
      statement.close();
    }
  }
}
