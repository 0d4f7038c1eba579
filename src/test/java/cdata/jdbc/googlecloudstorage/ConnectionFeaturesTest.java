package cdata.jdbc.googlecloudstorage;

import static org.junit.jupiter.api.Assertions.*;

import FenraRel.FunctionInvoker;
import FenraRel.ScriptEngine;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedActionException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.jupiter.api.Test;
import standin.ProxyStandIn;

class ConnectionFeaturesTest
{
  static final String LOCAL = "jdbc:googlecloudstorage:ProjectId=p;OAuthAccessToken=t;Buckets=a;";

  /**
   * With PoolMaxSize=1 a second open connection has to wait PoolWaitTime and then fail.
   */
  @Test
  void pooledConnectionsShareSettingsAndWaitForAFreeOne() throws Exception
  {
    String url = LOCAL + "UseConnectionPooling=true;PoolMaxSize=1;PoolWaitTime=1";
    Connection first = DriverManager.getConnection(url);
    Object settings = DriverEntryTest.settings(first);
    first.close();
    Connection second = DriverManager.getConnection(url);
    assertSame(settings, DriverEntryTest.settings(second), "a closed connection goes back to the pool");
    // The second connection is still open, so this one times out and the error names PoolWaitTime.
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
    assertTrue(e.getMessage().contains("PoolWaitTime"), e.getMessage());
    GoogleCloudStorageConnection.clearPool(second);
    assertNotSame(settings, DriverEntryTest.settings(DriverManager.getConnection(url)), "a cleared pool starts anew");
    GoogleCloudStorageConnection.clearAllPools();
  }

  /**
   * The token comes only through the Properties, so each pooled connection must keep them in order
   * to sign in.
   */
  @Test
  void pooledConnectionsOpenedAtOnceKeepTheGivenProperties() throws Exception
  {
    Properties info = new Properties();
    info.setProperty("OAuthAccessToken", StandIn.TOKEN);
    String url = "jdbc:googlecloudstorage:UseConnectionPooling=true;PoolMaxSize=2;ProjectId=p";
    Connection first = DriverManager.getConnection(url, info);
    Connection second = DriverManager.getConnection(url, info);
    for (Connection conn : List.of(first, second)) {
      conn.createStatement().executeQuery("SELECT Name FROM Buckets").next();
    }
    GoogleCloudStorageConnection.clearAllPools();
  }

  /**
   * Runs a Kerberos KDC over TCP on a free local port and logs in from a keytab. The connection
   * then obtains its token inside Subject.doAs.
   */
  @Test
  void kerberosTokenIsObtainedInTheSubjectsContext() throws Exception
  {
    File dir = Files.createTempDirectory("kdc").toFile();
    SimpleKdcServer kdc = new SimpleKdcServer();
    kdc.setWorkDir(dir);
    kdc.setKdcHost("localhost");
    kdc.setAllowUdp(false);
    // Binding port 0 finds a free port. It is released before the KDC binds it.
    java.net.ServerSocket free = new java.net.ServerSocket(0);
    kdc.setKdcTcpPort(free.getLocalPort());
    free.close();
    kdc.init();
    kdc.createPrincipal("HTTP/localhost@EXAMPLE.COM", "service");
    File keytab = new File(dir, "client.keytab");
    kdc.createAndExportPrincipals(keytab, "client@EXAMPLE.COM");
    kdc.start();
    try {
      // Points the JDK's Kerberos at the krb5.conf in the KDC's work directory.
      System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getPath());
      Subject subject = login(keytab);
      Path log = Files.createTempFile("krb", ".log");
      GoogleCloudStorageConnection conn = (GoogleCloudStorageConnection)DriverManager.getConnection(LOCAL + "Logfile=" + log + ";Verbosity=3");
      conn.setConnectionProperty("KerberosSPN", "localhost");
      // The connection runs as the privileged action and returns TRUE once the token is obtained.
      assertEquals(Boolean.TRUE, Subject.doAs(subject, conn));
      assertTrue(DriverEntryTest.settings(conn).getProperty("kerberostoken").length() > 100);
      assertTrue(Files.readString(log).contains("Successfully obtained Kerberos Token. KerberosSPN=localhost"));
      GoogleCloudStorageConnection unknown = (GoogleCloudStorageConnection)DriverManager.getConnection(LOCAL + "Logfile=" + log + ";Verbosity=3");
      unknown.setConnectionProperty("KerberosSPN", "nohost");
      // A KerberosSPN without a principal fails inside doAs, which wraps the failure in
      // PrivilegedActionException.
      assertThrows(PrivilegedActionException.class, () -> Subject.doAs(subject, unknown));
      // One log line comes from the success and one from the failure.
      assertEquals(2, Files.readAllLines(log).size(), "the error is logged before it is rethrown");
    } finally {
      kdc.stop();
    }
  }

  /**
   * doNotPrompt with a keytab needs no callback handler, so null is passed to LoginContext.
   */
  static Subject login(final File keytab) throws Exception
  {
    Configuration config = new Configuration() {
      public AppConfigurationEntry[] getAppConfigurationEntry(String name)
      {
        Map<String, String> options = new HashMap<String, String>();
        options.put("useKeyTab", "true");
        options.put("keyTab", keytab.getPath());
        options.put("principal", "client@EXAMPLE.COM");
        options.put("storeKey", "true");
        options.put("doNotPrompt", "true");
        return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
      }
    };
    LoginContext login = new LoginContext("client", new Subject(), null, config);
    login.login();
    return login.getSubject();
  }

  @Test
  void registeredFunctionsRunInSelectsAndANamedDocumentIsParsedOncePerStatement() throws Exception
  {
    // A set of distinct documents: the two rows share one parsed document.
    final Set<Object> parsers = new HashSet<Object>();
    GoogleCloudStorageConnection.registerFunction(new FunctionInvoker() {
      public String getName() { return "JSON_PICK"; }
      public Object call(Object target, Object[] args)
      {
        ScriptEngine document = (ScriptEngine)args[0];
        parsers.add(document);
        document.parse();
        document.select((String)args[1]);
        return document.getValue();
      }
    });
    // sys_schemas gives two rows, so the function runs twice, on a document named by doc => that
    // is parsed once.
    List<String> rows = ClientSqlTest.rows("SELECT JSON_PICK(doc => '{\"a\":{\"b\":5}}', '/json/a/b') FROM sys_schemas");
    assertEquals(List.of("5", "5"), rows);
    assertEquals(1, parsers.size());
    // Function names are compared without case, so json_pick clashes with JSON_PICK.
    assertThrows(SQLException.class, () -> GoogleCloudStorageConnection.registerFunction(new FunctionInvoker() {
      public String getName() { return "json_pick"; }
      public Object call(Object target, Object[] args) { return null; }
    }));
    assertThrows(SQLException.class, () -> GoogleCloudStorageConnection.registerFunction(null));
  }

  @Test
  void schemaDefinitionsReplaceOrExtendTheCatalogUntilCleared() throws Exception
  {
    GoogleCloudStorageConnection conn = (GoogleCloudStorageConnection)DriverManager.getConnection(LOCAL);
    final Map<String, String> scripts = new HashMap<String, String>();
    // This one-attribute script replaces the built-in sys_schemas.
    scripts.put("sys_schemas.rsd", "<api:script xmlns:api=\"a\"><api:info title=\"sys_schemas\"><attr name=\"SchemaName\" /></api:info>"
      + "<api:set attr=\"operationname\" value=\"sys_schemas\" /><api:call op=\"googlecloudstorageadoProviderOperationCaller\"><api:push /></api:call></api:script>");
    conn.setSchemaDefinition(new ISchemaDefinition() {
      public Map<String, String> getScripts() { return scripts; }
    });
    assertEquals(1, conn.createStatement().executeQuery("SELECT * FROM sys_schemas").getMetaData().getColumnCount());
    // A null definition brings back the built-in catalog with its two columns.
    conn.setSchemaDefinition((Object)null);
    assertEquals(2, conn.createStatement().executeQuery("SELECT * FROM sys_schemas").getMetaData().getColumnCount());
  }

  @Test
  void logFileRollsAndKeepsOnlyItsModules() throws Exception
  {
    Path dir = Files.createTempDirectory("logs");
    Path log = dir.resolve("driver.log");
    // At 200 bytes per file, five queries overflow the log. MaxLogFileCount=2 keeps the current
    // file and one rolled file, in a directory of their own.
    GoogleCloudStorageConnection conn = (GoogleCloudStorageConnection)DriverManager.getConnection(LOCAL + "Logfile=" + log
      + ";Verbosity=5;LogModules=QUERY;MaxLogFileSize=200;MaxLogFileCount=2");
    for (int i = 0; i < 5; i++) {
      ClientSqlTest.rows(conn.createStatement().executeQuery("SELECT * FROM sys_schemas"));
    }
    assertEquals(2, dir.toFile().list().length, "the current file and one rolled file are kept");
    assertTrue(Files.readString(log).contains("QUERY"));
    assertFalse(Files.readString(log).contains("REQUEST"));
  }

  @Test
  void requestsGoThroughTheProxyServerWithItsCredentials() throws Exception
  {
    ProxyStandIn proxy = new ProxyStandIn(0, "puser", "ppass");
    // The password is appended per connection, to compare a right one with a wrong one.
    String settings = "ProxyServer=127.0.0.1;ProxyPort=" + proxy.getPort() + ";ProxyUser=puser;ProxyPassword=";
    ClientSqlTest.rows(StandIn.connect(settings + "ppass").createStatement().executeQuery("SELECT Name FROM Buckets"));
    // The proxy records each host it tunnels to.
    assertEquals(List.of("storage.googleapis.com:443"), proxy.getCarried());
    SQLException e = assertThrows(SQLException.class, () -> StandIn.connect(settings + "wrong").createStatement().executeQuery("SELECT Name FROM Buckets"));
    assertTrue(e.getMessage().contains("407"), e.getMessage());
    // The quoted ProxyExceptions value holds a ';' inside it. With the host listed, the wrong
    // proxy password is never used.
    ClientSqlTest.rows(StandIn.connect(settings + "wrong;ProxyExceptions='example.com; storage.googleapis.com'").createStatement().executeQuery("SELECT Name FROM Buckets"));
    assertEquals(1, proxy.getCarried().size(), "a host in ProxyExceptions is reached directly");
    proxy.stop();
  }

  @Test
  void clearMetadataCacheRunsAndLicenseProceduresAreRefused() throws Exception
  {
    Connection conn = DriverManager.getConnection(LOCAL);
    conn.createStatement().execute("EXEC SYS_CLEARMETADATACACHE");
    SQLException e = assertThrows(SQLException.class, () -> conn.createStatement().execute("EXEC SYS_ACTIVATELICENSE ProductKey = 'x', FileLocation = '/tmp/l'"));
    assertTrue(e.getMessage().contains("refused"), e.getMessage());
  }
}
