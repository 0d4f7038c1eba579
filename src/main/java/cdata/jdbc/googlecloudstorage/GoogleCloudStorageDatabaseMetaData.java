/*
 * Database metadata that fixes the driver name, the product name and the version numbers. All
 * other metadata comes from the shared base class.
 */
package cdata.jdbc.googlecloudstorage;

import FenraRel.ConnectionInitializer;
import FenraRel.BaseDatabaseMetaData;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class GoogleCloudStorageDatabaseMetaData extends BaseDatabaseMetaData
  implements DatabaseMetaData
{
  public GoogleCloudStorageDatabaseMetaData(ConnectionInitializer connection)
  {
    super(connection);
  }

  @Override
  public String getDriverName() throws SQLException
  {
    return "Acme JDBC Driver for Google Cloud Storage 2026";
  }

  @Override
  public String getDatabaseProductName() throws SQLException
  {
    return "Google Cloud Storage";
  }

  @Override
  public String getDatabaseProductVersion() throws SQLException
  {
    return "26.0.9655";
  }

  @Override
  public int getDriverMajorVersion()
  {
    // The major and minor numbers, 26 and 0, are the first two parts of the driver version string.
    return 26;
  }

  @Override
  public int getDriverMinorVersion()
  {
    return 0;
  }

  @Override
  public String getDriverVersion() throws SQLException
  {
    return "26.0.9655.0";
  }
}
