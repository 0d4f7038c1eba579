/*
 * Callable statement for this driver. The SQL text, the connection and the JDBC result set type,
 * concurrency and holdability all go unchanged to the base class.
 */
package cdata.jdbc.googlecloudstorage;

import FenraRel.BaseCallableStatement;
import FenraRel.ConnectionInitializer;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class GoogleCloudStorageCallableStatement extends BaseCallableStatement
  implements CallableStatement
{
  public GoogleCloudStorageCallableStatement(String sql, ConnectionInitializer connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException
  {
    super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
}
