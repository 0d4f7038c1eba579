package FenraRel;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Helpers of the driver's public entry: connection strings, unwrapping and SQL errors.
 */
public class DriverUtils
{
  /** The property part of a URL as a connection string; a missing part is an empty one. */
  public static String toConnectionString(String properties)
  {
    // A null part becomes empty, and surrounding whitespace is dropped.
    return properties == null ? "" : properties.trim();
  }

  /** The driver's own connection object behind a JDBC connection (or a wrapper of one). */
  public static Object unwrap(Connection connection) throws SQLException
  {
    // A null connection gives null rather than an error.
    if (connection == null) {
      return null;
    }
    // JDBC unwrap raises SQLException when the connection is not a BaseConnection and does not
    // wrap one.
    return connection.unwrap(BaseConnection.class).getImpl();
  }

  public static SQLException toSQLException(Exception error)
  {
    // An SQLException is returned as it is, so it is never wrapped twice.
    if (error instanceof SQLException) {
      return (SQLException)error;
    }
    return new SQLException(ErrorUtils.getMessage(error), error);
  }

  public static SQLException newSQLException(String message)
  {
    return new SQLException(message);
  }
}
