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
public class ConnectionImpl implements ConnectionInitializer
{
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
    throw new SQLFeatureNotSupportedException("Queries are not supported yet.");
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
