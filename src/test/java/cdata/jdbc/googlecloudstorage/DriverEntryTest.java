/*
 * Tests the driver's entry points: DriverManager URLs with Properties, name validation, the config
 * and novalidation URL prefixes, the data source, pooled connection and JNDI factory classes, and
 * connection metadata. Each test opens a connection and then reads the merged settings back
 * through settings(). settings() unwraps the JDBC handle to the driver's ConnectionInitializer and
 * reads its TaskContext. Keys are read back in lower case with spaces and underscores dropped, so
 * "Max Rows" is found as maxrows and Project_Id collides with the URL's ProjectId.
 */
package cdata.jdbc.googlecloudstorage;

import static org.junit.jupiter.api.Assertions.*;

import FenraRel.ConnectionInitializer;
import FenraRel.DriverUtils;
import FenraRel.TaskContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.Test;

class DriverEntryTest
{
  /**
   * The shared URL gives ProjectId p and an OAuth access token directly, and several tests compare
   * results back against this exact string.
   */
  static final String URL = "jdbc:googlecloudstorage:ProjectId=p;AuthScheme=OAuth;OAuthAccessToken=t";

  /**
   * The cast throws ClassCastException if DriverUtils.unwrap yields anything other than a
   * ConnectionInitializer.
   */
  static TaskContext settings(Connection conn) throws SQLException
  {
    return ((ConnectionInitializer)DriverUtils.unwrap(conn)).getTaskContext();
  }

  @Test
  void connectMergesPropertiesAndTheUrlWins() throws Exception
  {
    Properties info = new Properties();
    // Both names here are spelled differently from the driver's own keys and are still accepted;
    // for ProjectId the URL value p beats fromInfo.
    info.setProperty("Project_Id", "fromInfo");
    info.setProperty("Max Rows", "7");
    Connection conn = DriverManager.getConnection(URL, info);
    TaskContext s = settings(conn);
    assertEquals("p", s.getProperty("projectid"));
    assertEquals("7", s.getProperty("maxrows"));
    assertEquals("OFF", s.getProperty("initiateoauth"), "defaults come from the property definitions");
    // The jdbc:cdata: form of the prefix is accepted as well.
    assertNotNull(DriverManager.getConnection("jdbc:cdata:googlecloudstorage:ProjectId=p"));
    // A URL of another subprotocol makes connect return null, as java.sql.Driver requires, rather
    // than throw.
    assertNull(DriverManager.getDriver(URL).connect("jdbc:other:x=1", new Properties()));
  }

  @Test
  void unknownPropertyNamesAreRefusedUnlessValidationIsOff() throws Exception
  {
    // An unknown key in the URL fails the connection, and the message names it in lower case.
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL + ";Colour=red"));
    assertTrue(e.getMessage().contains("colour"), e.getMessage());
    Properties info = new Properties();
    info.setProperty("Shape", "round");
    // An unknown key in the Properties is refused the same way.
    assertThrows(SQLException.class, () -> DriverManager.getConnection(URL, info));
    // The novalidation prefix turns the check off, and the unknown Colour value is kept in the
    // settings under colour.
    Connection conn = DriverManager.getConnection("jdbc:googlecloudstorage:novalidation:Colour=red", info);
    assertEquals("red", settings(conn).getProperty("colour"));
  }

  @Test
  void configPrefixAndRuntimeKeyReachTheSettings() throws Exception
  {
    // The config: prefix sets driverconfigonly to true, and an RTK in the URL lands under rtk.
    Connection conn = DriverManager.getConnection("jdbc:cdata:googlecloudstorage:config:ProjectId=p;RTK=fromUrl");
    assertEquals("true", settings(conn).getProperty("driverconfigonly"));
    assertEquals("fromUrl", settings(conn).getProperty("rtk"));
    GoogleCloudStorageDataSource ds = new GoogleCloudStorageDataSource(URL);
    ds.setRTK("fromDataSource");
    // getConnection(user, password) puts the user name under the user key.
    assertEquals("u1", settings(ds.getConnection("u1", "p1")).getProperty("user"));
    try {
      // An RTK set on the data source reaches the connection it opens; finally clears it even when
      // the assertion fails.
      assertEquals("fromDataSource", settings(ds.getConnection()).getProperty("rtk"));
    } finally {
      ds.setRTK(null);
    }
  }

  @Test
  void propertyInfoShowsDefaultsChoicesAndGivenValues() throws Exception
  {
    Driver driver = DriverManager.getDriver(URL);
    Properties info = new Properties();
    info.setProperty("initiateoauth", "REFRESH");
    // getPropertyInfo merges the URL and Properties values into the descriptor list. Entries not
    // given show their default, so AuthScheme shows OAuth with its five choices. The lower-case
    // projectid key is still matched, and ProjectId is marked required.
    DriverPropertyInfo[] props = driver.getPropertyInfo("jdbc:googlecloudstorage:projectid=myproject", info);
    DriverPropertyInfo auth = find(props, "AuthScheme"), project = find(props, "ProjectId"), init = find(props, "InitiateOAuth");
    assertEquals("OAuth", auth.value);
    assertEquals(5, auth.choices.length);
    assertEquals("myproject", project.value);
    assertTrue(project.required);
    assertEquals("REFRESH", init.value);
  }

  @Test
  void propertyInfoReadsNamesInAnyCase() throws Exception
  {
    Driver driver = DriverManager.getDriver(URL);
    Properties info = new Properties();
    info.setProperty("Verbosity", "3");
    // The prefix with config and the key names are matched whatever their case, and Verbosity from
    // Properties joins the URL's ProjectId and Timeout.
    DriverPropertyInfo[] props = driver.getPropertyInfo("JDBC:CData:GoogleCloudStorage:config:ProjectId=p;Timeout=99", info);
    assertEquals("p", find(props, "ProjectId").value);
    assertEquals("99", find(props, "Timeout").value);
    assertEquals("3", find(props, "Verbosity").value);
  }

  /**
   * Searches by exact descriptor name, so the caller must use the driver's spelling; when no entry
   * matches it throws AssertionError with the name instead of returning null.
   */
  static DriverPropertyInfo find(DriverPropertyInfo[] props, String name)
  {
    for (DriverPropertyInfo p : props) {
      if (p.name.equals(name)) {
        return p;
      }
    }
    throw new AssertionError(name);
  }

  @Test
  void pooledConnectionTellsItsListenersWhenTheHandleCloses() throws Exception
  {
    // Closing the logical handle fires connectionClosed once on each listener but leaves the
    // physical connection open, so the same pooled connection hands out a new open handle.
    PooledConnection pooled = new GoogleCloudStorageConnectionPoolDataSource(URL).getPooledConnection();
    // A one-element array lets the anonymous listener change a counter, since captured locals must
    // be effectively final.
    final int[] closed = new int[1];
    pooled.addConnectionEventListener(new ConnectionEventListener() {
      public void connectionClosed(ConnectionEvent event) { closed[0]++; }
      public void connectionErrorOccurred(ConnectionEvent event) { }
    });
    Connection handle = pooled.getConnection();
    assertEquals("p", settings(handle).getProperty("projectid"));
    handle.close();
    assertEquals(1, closed[0]);
    assertTrue(handle.isClosed());
    assertFalse(pooled.getConnection().isClosed(), "the physical connection stays open");
    // A URL of another subprotocol is accepted by the constructor and refused with SQLException
    // only when the pooled connection is made.
    assertThrows(SQLException.class, () -> new GoogleCloudStorageConnectionPoolDataSource("jdbc:other:").getPooledConnection());
  }

  @Test
  void jndiReferenceRebuildsTheDataSource() throws Exception
  {
    GoogleCloudStorageDataSourceObjectFactory factory = new GoogleCloudStorageDataSourceObjectFactory();
    // The reference from getReference carries the URL, and the factory rebuilds the same concrete
    // class from it.
    Reference ref = new GoogleCloudStorageConnectionPoolDataSource(URL).getReference();
    Object rebuilt = factory.getObjectInstance(ref, null, null, null);
    assertTrue(rebuilt instanceof GoogleCloudStorageConnectionPoolDataSource);
    assertEquals(URL, ((GoogleCloudStorageDataSource)rebuilt).getUrl());
    // A reference that names the data source class but holds no URL address fails with
    // SQLException, as does a reference for the unrelated class name x.
    Reference noUrl = new Reference(GoogleCloudStorageDataSource.class.getName());
    noUrl.add(new StringRefAddr("class", GoogleCloudStorageDataSource.class.getName()));
    assertThrows(SQLException.class, () -> factory.getObjectInstance(noUrl, null, null, null));
    assertThrows(SQLException.class, () -> factory.getObjectInstance(new Reference("x"), null, null, null));
  }

  @Test
  void connectionMetadataSettingsAndClose() throws Exception
  {
    Connection conn = DriverManager.getConnection(URL);
    // The metadata object reports the product name, driver major version 26 and the URL the
    // connection was opened with.
    DatabaseMetaData md = conn.getMetaData();
    assertTrue(md instanceof GoogleCloudStorageDatabaseMetaData);
    assertEquals("Google Cloud Storage", md.getDatabaseProductName());
    assertEquals(26, md.getDriverMajorVersion());
    assertEquals(URL, md.getURL());
    ((GoogleCloudStorageConnection)conn).setConnectionProperty("Location", "EU");
    assertEquals("EU", settings(conn).getProperty("location"));
    conn.close();
    assertTrue(conn.isClosed());
  }
}
