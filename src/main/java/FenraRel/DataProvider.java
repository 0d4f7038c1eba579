package FenraRel;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The cache database of a connection: CacheConnection through CacheDriver, or else an H2 file
 * database in the CacheLocation folder. A table a SELECT read is kept there under its own schema,
 * name and columns; the AutoCache job's status rows are in CDATA_SYNC_STATUS.
 */
public class DataProvider
{
  private final Connection connection;
  private final TaskContext config;
  private final ExecutionContext context;
  /** The cache tables known to exist, by schema and name, with their names for SQL. */
  private final LruCache<String, String> tables = new LruCache<String, String>();

  public DataProvider(Connection connection, TaskContext config, ExecutionContext context)
  {
    this.connection = connection;
    this.config = config;
    this.context = context;
  }

  /** Opens the cache database the connection's settings name. */
  public static DataProvider open(TaskContext config, ExecutionContext context) throws Exception
  {
    String url = config.getProperty("cacheconnection");
    if (ConfigUtils.isBlank(url)) {
      String location = config.getProperty("cachelocation");
      // A blank CacheLocation gives File(null, name), resolved against the working directory and
      // then made absolute.
      url = "jdbc:h2:" + new File(ConfigUtils.isBlank(location) ? null : location, "GoogleCloudStorage").getAbsolutePath();
    } else if (!ConfigUtils.isBlank(config.getProperty("cachedriver"))) {
      // Loads the driver class so DriverManager can find it; done only when CacheConnection is
      // set.
      Class.forName(config.getProperty("cachedriver").trim());
    }
    return new DataProvider(DriverManager.getConnection(url), config, context);
  }

  public Connection getConnection()
  {
    return this.connection;
  }

  public void close() throws SQLException
  {
    this.connection.close();
  }

  /** The columns of a table of the cache database (none when it has no such table). */
  public ColumnInfo[] getColumns(String catalog, String schema, String table, String columnPattern) throws SQLException
  {
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    ResultSet rs = this.connection.getMetaData().getColumns(catalog, schema, table, columnPattern);
    try {
      while (rs.next()) {
        ColumnInfo column = new ColumnInfo(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"));
        column.setTable(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"));
        columns.add(column);
      }
    } finally {
      rs.close();
    }
    return columns.toArray(new ColumnInfo[0]);
  }

  public void execute(String sql) throws SQLException
  {
    Statement statement = this.connection.createStatement();
    try {
      statement.execute(sql);
    } finally {
      statement.close();
    }
  }

  /** A name quoted for the cache database's SQL. */
  public String quote(String name) throws SQLException
  {
    // A database without identifier quoting reports a space; trimmed to empty, names are left
    // bare.
    String quote = this.connection.getMetaData().getIdentifierQuoteString().trim();
    // Embedded quote characters are doubled: a"b becomes "a""b".
    return quote + name.replace(quote, quote + quote) + quote;
  }

  /** A table's name for SQL, with its catalog and schema when it has them. */
  public String name(ResultRequest table) throws SQLException
  {
    String name = quote(table.getTable());
    if (table.getSchema() != null) {
      name = quote(table.getSchema()) + "." + name;
    }
    return table.getCatalog() == null ? name : quote(table.getCatalog()) + "." + name;
  }

  /** The cache table of a driver table, made with the given columns when it is missing. */
  private String cacheTable(TableSchema table, ColumnInfo[] columns) throws Exception
  {
    String key = table.getSchemaName() + "." + table.getName();
    // A hit skips both the metadata lookup and any CREATE.
    if (this.tables.containsKey(key)) {
      return this.tables.get(key);
    }
    String name = name(ResultRequest.create(null, table.getSchemaName(), table.getName()).build());
    // A table with no columns is taken as missing.
    if (getColumns(null, table.getSchemaName(), table.getName(), null).length == 0) {
      ResultSet rs = this.connection.getMetaData().getSchemas(null, table.getSchemaName());
      boolean hasSchema = rs.next();
      rs.close();
      if (!hasSchema) {
        // The schema is created only when the metadata lists none by that name.
        execute("CREATE SCHEMA " + quote(table.getSchemaName()));
      }
      StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name).append(" (");
      for (int i = 0; i < columns.length; i++) {
        // JDBCType.valueOf throws IllegalArgumentException for a code that has no JDBCType.
        String type = java.sql.JDBCType.valueOf(columns[i].getType()).getName();
        sql.append(i == 0 ? "" : ", ").append(quote(columns[i].getName())).append(' ').append(type)
          .append(columns[i].getType() == java.sql.Types.VARCHAR ? "(" + columns[i].getTypeInfo() + ")" : "");
      }
      execute(sql.append(")").toString());
    }
    // Cached whether created now or found, and an existing table's columns are never compared with
    // these.
    this.tables.put(key, name);
    return name;
  }

  /**
   * Writes the rows a SELECT read from a table into its cache table: a row replaces the cached
   * row with the same key values, or, for a table without a key, all rows are replaced. The
   * AutoCache job's status row of the table then tells when and how many.
   */
  public void writeRows(TableSchema table, TaskOutput rows) throws Exception
  {
    ColumnInfo[] columns = rows.getColumns();
    String name = cacheTable(table, columns);
    StringBuilder names = new StringBuilder();
    StringBuilder markers = new StringBuilder();
    StringBuilder keys = new StringBuilder();
    List<Integer> keyIndexes = new ArrayList<Integer>();
    for (int i = 0; i < columns.length; i++) {
      names.append(i == 0 ? "" : ", ").append(quote(columns[i].getName()));
      markers.append(i == 0 ? "?" : ", ?");
      if (columns[i].isKey()) {
        keys.append(keys.length() == 0 ? "" : " AND ").append(quote(columns[i].getName())).append(" = ?");
        keyIndexes.add(Integer.valueOf(i));
      }
    }
    if (keyIndexes.isEmpty()) {
      // Without key columns, the whole table is emptied before the new rows go in.
      execute("DELETE FROM " + name);
    }
    PreparedStatement delete = keyIndexes.isEmpty() ? null : this.connection.prepareStatement("DELETE FROM " + name + " WHERE " + keys);
    PreparedStatement insert = this.connection.prepareStatement("INSERT INTO " + name + " (" + names + ") VALUES (" + markers + ")");
    int count = 0;
    try {
      while (rows.next()) {
        // Runs only for keyed tables, so delete is non-null whenever it is used; delete then
        // insert replaces the row with the same key.
        for (int i = 0; i < keyIndexes.size(); i++) {
          setValue(delete, i + 1, rows.getValue(keyIndexes.get(i).intValue()), columns[keyIndexes.get(i).intValue()].getType());
        }
        if (delete != null) {
          delete.executeUpdate();
        }
        for (int i = 0; i < columns.length; i++) {
          setValue(insert, i + 1, rows.getValue(i), columns[i].getType());
        }
        insert.executeUpdate();
        count++;
      }
    } finally {
      // rows and both statements are closed even when a row fails.
      rows.close();
      if (delete != null) {
        delete.close();
      }
      insert.close();
    }
    // Reached only when every row was written; count is the number of rows inserted.
    writeStatus(table.getSchemaName() + "." + table.getName(), count);
  }

  private static void setValue(PreparedStatement statement, int index, Object value, int type) throws SQLException
  {
    if (value == null) {
      statement.setNull(index, type);
    } else if (value instanceof DateValue) {
      // Only the milliseconds are stored; readRows gets the kind back from the Java type the
      // column returns.
      statement.setTimestamp(index, new Timestamp(((DateValue)value).getTime()));
    } else {
      statement.setObject(index, value);
    }
  }

  /** The AutoCache job's status row of a table: an older status table is upgraded first. */
  private void writeStatus(String tableName, int count) throws Exception
  {
    SyncJob job = new SyncJob("AutoCache");
    new SyncStatusManager(this.config, this, this.context).syncStatus(job, tableName, tableName);
    // The status table lives in the configured catalog and schema, not in the cached table's
    // schema.
    ResultRequest statusTable = ResultRequest.create(this.config.getCatalog(), this.config.getSchema(), "CDATA_SYNC_STATUS").build();
    SyncStatusTable status = SyncStatusManager.latestHandler().bind(this.config, this, statusTable, this.context);
    // A status table whose columns differ from the latest handler's is created again.
    if (!status.matches(getColumns(statusTable.getCatalog(), statusTable.getSchema(), statusTable.getTable(), null))) {
      status.createTable();
    }
    SyncStatusRow row = new SyncStatusRow(job.getName(), tableName, tableName, new Timestamp(System.currentTimeMillis()), count);
    // The first run for a table inserts its status row and later runs update it.
    if (status.queryStatus(job, tableName, tableName) == null) {
      status.insertStatus(row);
    } else {
      status.updateStatus(row);
    }
  }

  /** Reads the cached rows of a table into the output, by the cache table's column names; dates as the driver's DateValue. */
  public void readRows(TableSchema table, TaskOutput rows) throws Exception
  {
    Statement statement = this.connection.createStatement();
    try {
      ResultSet rs = statement.executeQuery("SELECT * FROM " + name(ResultRequest.create(null, table.getSchemaName(), table.getName()).build()));
      ResultSetMetaData meta = rs.getMetaData();
      while (rs.next()) {
        for (int i = 1; i <= meta.getColumnCount(); i++) {
          Object value = rs.getObject(i);
          // java.sql.Date gives kind 1 and any other java.util.Date, such as Timestamp, kind 0;
          // columns go by label.
          rows.setColumn(meta.getColumnLabel(i), value instanceof java.util.Date ? new DateValue(((java.util.Date)value).getTime(), value instanceof java.sql.Date ? 1 : 0) : value);
        }
        rows.commitRow();
      }
    } finally {
      // Closing the statement closes its result set too.
      statement.close();
    }
  }
}
