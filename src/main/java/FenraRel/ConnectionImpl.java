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
  /**
   * Rows fetched at a time by every row source this class builds.
   */
  private static final int FETCH_SIZE = 100;
  private final TaskContext config;
  private Connection connection;
  private DataProvider cache;
  private String url;

  public ConnectionImpl(TaskContext config)
  {
    this.config = config;
  }

  /** With ConnectOnOpen the connection is tested as it opens. */
  public void initialize(Driver driver, Properties info) throws Exception
  {
    // Only a value equal to "true", ignoring case, tests; a missing value does not.
    if ("true".equalsIgnoreCase(this.config.getProperty("connectonopen"))) {
      this.config.testConnection();
    }
  }

  /** A closed connection's settings go back to their pool, when pooled. */
  public void close()
  {
    // The settings are released first, so the pool gets them back even when closing the cache
    // fails.
    ConnectionManager.getInstance().release(this.config);
    if (this.cache != null) {
      try {
        this.cache.close();
      } catch (java.sql.SQLException e) {
        // the cache database's connection is gone either way
      }
      // Dropped even after a failed close, so the next getCache opens a new cache database.
      this.cache = null;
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
    // Only DELETE and INSERT bypass the cursor; every other statement type is read through it.
    if (statement.getType() == StatementType.DELETE || statement.getType() == StatementType.INSERT) {
      return update(statement);
    }
    ExecCursor cursor = new ExecCursor(this);
    cursor.open(new Session(statement, this, namedParameters), FETCH_SIZE, new FetchInfo(maxRows));
    return cursor;
  }

  /**
   * The rows of a statement's table: its script runs for the statement, then the client does what
   * the service did not. The MaxRows property, the JDBC limit and the statement's own limit cap
   * the rows; the smallest that is set wins.
   */
  public RowSource create(PlanNode plan, StatementContext context, ResultRequest request, JoinType joinType) throws Exception
  {
    SqlStatement statement = context.getStatement();
    if (statement.getType() == StatementType.EXECUTE) {
      return call(context, statement);
    }
    // A statement without a table gives exactly one row with no columns, so its expressions are
    // evaluated once.
    if (request.getTable() == null) {
      TaskOutput one = new TaskOutput(this.config, null, new ColumnInfo[0]);
      one.push(new java.util.LinkedHashMap<String, Object>());
      return new RowSource(context, new ProjectionCursor(one, context, statement, false, -1), FETCH_SIZE);
    }
    TableSchema schema = QueryHelper.getTableSchema(this.config, request.getSchema(), request.getTable());
    boolean autoCache = "true".equalsIgnoreCase(this.config.getProperty("autocache"));
    // With AutoCache the script is asked for every column, so the cache stores whole rows rather
    // than only the selected ones.
    TaskConfig taskConfig = new TaskConfig(autoCache ? statement.allColumns() : statement, statement.getType(), schema);
    ColumnInfo[] columns = bindInputs(statement, schema, taskConfig);
    for (SelectedColumn column : statement.getColumns()) {
      // Only a name that is neither a column nor an input, and unknown to the metadata cache,
      // reaches checkColumn; a table without columns skips this check.
      if (column.getName() != null && schema.getColumns().length > 0 && !hasColumn(java.util.Arrays.asList(schema.getInputs()), column.getName())
          && this.config.getMetadataCache().getTable(new SortEntry(request, column.getName())) == null) {
        QueryHelper.checkColumn(column.getName(), schema);
      }
    }
    TaskOutput rows = new TaskOutput(this.config, taskConfig, columns.length == 0 ? null : columns);
    // A blank value is -1, which means no limit. Example: LIMIT 10, a JDBC max of 0 and MaxRows
    // "50" give smallest(smallest(10, 0), 50) = 10.
    int limit = smallest(smallest(statement.getLimit(), ((SessionContext)context).getFetchInfo().getMaxRows()), parseInt(this.config.getProperty("maxrows")));
    // A statement that needs the whole set fetches every row (0); otherwise -1 (no limit) also
    // becomes 0.
    rows.setMaxRows(statement.needsAllRows() ? 0 : Math.max(limit, 0));
    // Offline reads only the cache and runs no script; AutoCache writes the rows after the script
    // has run.
    if ("true".equalsIgnoreCase(this.config.getProperty("offline"))) {
      getCache().readRows(schema, rows);
    } else {
      ScriptInterpreter.run(this.config, taskConfig, rows, "GET");
      if (autoCache) {
        getCache().writeRows(schema, rows);
      }
    }
    if (statement.needsAllRows()) {
      return new RowSource(context, new ProjectionCursor(new WholeSetCursor(rows, context, statement, rows.needsClientFilter()), context, statement, false, limit), FETCH_SIZE);
    }
    return new RowSource(context, new ProjectionCursor(rows, context, statement, rows.needsClientFilter(), limit), FETCH_SIZE);
  }

  /**
   * A DELETE or INSERT runs its table's DELETE or POST script; the reader it gives has no columns,
   * only the count of rows it changed. A table whose catalog entry does not allow it refuses.
   */
  private RowCursor update(SqlStatement statement) throws Exception
  {
    TableSchema schema = QueryHelper.getTableSchema(this.config, statement.getTable().getSchemaName(), statement.getTableName());
    boolean delete = statement.getType() == StatementType.DELETE;
    // The catalog entry must say "true"; a missing property refuses the statement.
    if (!"true".equalsIgnoreCase(schema.getProperty(delete ? "other:IsDeletable" : "other:IsInsertable"))) {
      throw new StorageException("Query", "The table '" + schema.getName() + "' does not allow " + (delete ? "DELETE" : "INSERT") + ".");
    }
    TaskConfig taskConfig = new TaskConfig(statement, statement.getType(), schema);
    TaskOutput result = new TaskOutput(this.config, taskConfig, new ColumnInfo[0]);
    // Starts at 0, so a script that sets no count reports that no rows changed.
    result.setRecordsAffected(0);
    ScriptInterpreter.run(this.config, taskConfig, result, delete ? "DELETE" : "POST");
    return result;
  }

  /**
   * A procedure call: its script runs with the call's arguments (by name, or by position in the
   * order of the procedure's inputs) and the client's named parameters, an input not given taking
   * its default; a required input missing is an error. The rows of its output columns are the
   * result.
   */
  private RowSource call(StatementContext context, SqlStatement statement) throws Exception
  {
    TableSchema procedure = QueryHelper.getProcedure(this.config, statement.getTableName());
    TaskConfig taskConfig = new TaskConfig(statement, StatementType.EXECUTE, procedure);
    ColumnInfo[] inputs = procedure.getInputs();
    for (int i = 0; i < statement.getArguments().size(); i++) {
      String name = statement.getArgumentNames().get(i);
      // Named arguments are not checked against the inputs; only a positional one beyond the last
      // input fails.
      if (name == null && i >= inputs.length) {
        throw new StorageException("Query", "The procedure " + procedure.getName() + " takes " + inputs.length + " inputs.");
      }
      taskConfig.setParameter(name != null ? name : inputs[i].getName(), statement.getArguments().get(i).evaluate(context, null));
    }
    java.util.Hashtable<String, Object> named = context.getEnvironment().getNamedParameters();
    if (named != null) {
      // The client's named parameters are set after the call's arguments, so they win on the same
      // name.
      for (java.util.Map.Entry<String, Object> e : named.entrySet()) {
        taskConfig.setParameter(e.getKey(), e.getValue());
      }
    }
    for (ColumnInfo input : inputs) {
      // The default fills only a null value, and required is checked after it, so a default
      // satisfies required.
      if (taskConfig.getValue(input.getName()) == null) {
        taskConfig.setParameter(input.getName(), input.getProperty("default"));
      }
      if (taskConfig.getValue(input.getName()) == null && "true".equalsIgnoreCase(input.getProperty("required"))) {
        throw ErrorFactory.argumentError("{0} is required for this operation.", input.getName());
      }
    }
    TaskOutput rows = new TaskOutput(this.config, taskConfig, procedure.getOutputs().length == 0 ? null : procedure.getOutputs());
    ScriptInterpreter.run(this.config, taskConfig, rows, "EXECUTE");
    return new RowSource(context, new ProjectionCursor(rows, context, statement, false, -1), FETCH_SIZE);
  }

  /**
   * A script's inputs are columns of its result too; an input compared with = to a value in the
   * WHERE clause takes that value. Returns the columns with the inputs.
   */
  private static ColumnInfo[] bindInputs(SqlStatement statement, TableSchema schema, TaskConfig taskConfig) throws Exception
  {
    java.util.List<ColumnInfo> columns = new java.util.ArrayList<ColumnInfo>(java.util.Arrays.asList(schema.getColumns()));
    for (ColumnInfo input : schema.getInputs()) {
      // Names are compared ignoring case, so an input that is also a column is added only once.
      if (!hasColumn(columns, input.getName())) {
        columns.add(input);
      }
      // Only top-level AND terms of the form column = constant bind, with the column on the left;
      // "5 = col" or a term inside OR does not. A later match overwrites an earlier one.
      for (Expression e : BaseQuery.conjuncts(statement.getWhere(), new java.util.ArrayList<Expression>())) {
        if (e instanceof BinaryExpression && ((BinaryExpression)e).getOperator() == Operator.EQUAL
            && ((BinaryExpression)e).getLeft() instanceof ColumnReference && ((BinaryExpression)e).getRight() instanceof ConstantExpression
            && ((ColumnReference)((BinaryExpression)e).getLeft()).getColumnName().equalsIgnoreCase(input.getName())) {
          taskConfig.setParameter(input.getName(), ((BinaryExpression)e).getRight().evaluate(new EvalContext(null), null));
        }
      }
    }
    return columns.toArray(new ColumnInfo[0]);
  }

  private static boolean hasColumn(java.util.List<ColumnInfo> columns, String name)
  {
    for (ColumnInfo c : columns) {
      if (c.getName().equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  private static int parseInt(String value)
  {
    // Blank means no limit (-1); text that is not a number throws NumberFormatException.
    return ConfigUtils.isBlank(value) ? -1 : Integer.parseInt(value.trim());
  }

  /** The smaller of two limits, where one below 1 is no limit (-1). */
  private static int smallest(int a, int b)
  {
    // Examples: smallest(0, 50) = 50, smallest(10, 50) = 10, smallest(-1, 0) = -1.
    if (a < 1) {
      return b < 1 ? -1 : b;
    }
    return b < 1 ? a : Math.min(a, b);
  }

  /** The procedure of that name, or null when the catalog has none. */
  public ProcedureDefinition getProcedure(String name) throws Exception
  {
    // An unknown name gives null here before it can reach QueryHelper.getProcedure.
    if (SchemaCatalog.forGoogleCloudStorage().getScript(name + ".RSB") == null) {
      return null;
    }
    TableSchema procedure = QueryHelper.getProcedure(this.config, name);
    return new ProcedureDefinition(procedure.getName(), procedure.getInputs(), procedure.getOutputs());
  }

  public DatabaseMetaData getMetaData()
  {
    return new GoogleCloudStorageDatabaseMetaData(this);
  }

  /** The cache database of AutoCache and Offline, opened at its first use. */
  public synchronized DataProvider getCache() throws Exception
  {
    // Synchronized so that concurrent first uses open only one cache database.
    if (this.cache == null) {
      this.cache = DataProvider.open(this.config, (ExecutionContext)this.config);
    }
    return this.cache;
  }
}
