package FenraRel;

import cdata.jdbc.googlecloudstorage.GoogleCloudStorageDatabaseMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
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

  public DatabaseMetaData getMetaData()
  {
    return new GoogleCloudStorageDatabaseMetaData(this);
  }
}
