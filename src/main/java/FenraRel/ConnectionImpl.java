package FenraRel;

import cdata.jdbc.googlecloudstorage.GoogleCloudStorageDatabaseMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The driver's own side of a connection: its settings, its URL, and the objects it creates.
 */
public class ConnectionImpl implements ConnectionInitializer, RowSourceFactory
{
  private static final int FETCH_SIZE = 100;
  private final TaskContext config;
  private Connection connection;
  private String url;

  public ConnectionImpl(TaskContext config)
  {
    this.config = config;
  }

  /** With ConnectOnOpen the connection is tested as it opens. */
  public void initialize(Driver driver, Properties info) throws Exception
  {
    if ("true".equalsIgnoreCase(this.config.getProperty("connectonopen"))) {
      this.config.testConnection();
    }
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getUrl()
  {
    return this.url;
  }

  public TaskContext getTaskContext()
  {
    return this.config;
  }

  void setConnection(Connection connection)
  {
    this.connection = connection;
  }

  public Connection getConnection()
  {
    return this.connection;
  }

  /**
   * Runs one SQL statement: the values of its ? markers in order, the named parameters of a
   * procedure call by name, and at most maxRows rows (0 for all). A statement that returns no rows
   * gives a reader without columns whose getRecordsAffected() is the update count.
   */
  public RowCursor execute(String sql, Object[] parameters, Hashtable<String, Object> namedParameters, int maxRows) throws Exception
  {
    SqlStatement statement = SqlStatement.parse(sql, parameters);
    ExecCursor cursor = new ExecCursor(this);
    cursor.open(new Session(statement, this), FETCH_SIZE, new FetchInfo(maxRows));
    return cursor;
  }

  /**
   * The rows of a statement's table: its script runs for the statement, then the client does what
   * the service did not. The MaxRows property, the JDBC limit and the statement's own limit cap
   * the rows; the smallest that is set wins.
   */
  public RowSource create(PlanNode plan, Context2 context, ResultRequest request, JoinType joinType) throws Exception
  {
    SqlStatement statement = context.getStatement();
    TableSchema schema = QueryHelper.getTableSchema(this.config, request.getSchema(), request.getTable());
    for (SelectedColumn column : statement.getColumns()) {
      if (column.getName() != null) {
        QueryHelper.checkColumn(column.getName(), schema);
      }
    }
    TaskConfig taskConfig = new TaskConfig(statement, statement.getType(), schema);
    TaskOutput rows = new TaskOutput(this.config, taskConfig, schema.getColumns().length == 0 ? null : schema.getColumns());
    int limit = smallest(smallest(statement.getLimit(), ((SessionContext)context).getFetchInfo().getMaxRows()), parseInt(this.config.getProperty("maxrows")));
    rows.setMaxRows(Math.max(limit, 0));
    ScriptInterpreter.run(this.config, taskConfig, rows, "GET");
    return new RowSource(context, new ProjectionCursor(rows, context, statement, rows.needsClientFilter(), limit), FETCH_SIZE);
  }

  private static int parseInt(String value)
  {
    return ConfigUtils.isBlank(value) ? -1 : Integer.parseInt(value.trim());
  }

  /** The smaller of two limits, where one below 1 is no limit (-1). */
  private static int smallest(int a, int b)
  {
    if (a < 1) {
      return b < 1 ? -1 : b;
    }
    return b < 1 ? a : Math.min(a, b);
  }

  /** The procedure of that name, or null when the catalog has none. */
  public ProcedureDefinition getProcedure(String name) throws Exception
  {
    return null;
  }

  public DatabaseMetaData getMetaData()
  {
    return new GoogleCloudStorageDatabaseMetaData(this);
  }
}
