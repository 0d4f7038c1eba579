/*
 * A data source that wraps each physical connection from the inherited getConnection in a pooled
 * connection object, for use by a connection pool manager.
 */
package cdata.jdbc.googlecloudstorage;

import FenraRel.DriverUtils;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class GoogleCloudStorageConnectionPoolDataSource extends GoogleCloudStorageDataSource
  implements ConnectionPoolDataSource
{
  public GoogleCloudStorageConnectionPoolDataSource()
  {
  }

  public GoogleCloudStorageConnectionPoolDataSource(String url)
  {
    super(url);
  }

  @Override
  public PooledConnection getPooledConnection()
    throws SQLException
  {
    // With a null user and password, no user or password properties are added.
    return getPooledConnection(null, null);
  }

  @Override
  public PooledConnection getPooledConnection(String user, String password)
    throws SQLException
  {
    Connection connection = getConnection(user, password);

    // A null physical connection is reported as an SQLException rather than being wrapped.
    if (connection == null) {
      throw DriverUtils.newSQLException("Invalid physical connection.");
    }
    return new GoogleCloudStoragePooledConnection(connection);
  }
}

/* 返回池化的连接对象。 */
