/*
 * A JDBC connection whose settings live in a TaskContext. It can test connectivity, install schema
 * definitions and set connection properties. When run as a privileged action, it obtains a
 * Kerberos token through GSS-API and stores it, Base64-encoded, as the kerberostoken property.
 * Static helpers register functions and clear connection pools, turning any failure into an
 * SQLException.
 */
package cdata.jdbc.googlecloudstorage;

import FenraRel.ConnectionManager;
import FenraRel.ThreadUtils;
import FenraRel.ConnectionImpl;
import FenraRel.ErrorUtils;
import FenraRel.FunctionRegistry;
import FenraRel.LogCategory;
import FenraRel.TaskContext;
import FenraRel.DriverUtils;
import FenraRel.SchemaDefinitionProvider;
import FenraRel.ObjectSchemaProvider;
import FenraRel.BaseConnection;
import FenraRel.ConfigUtils;
import FenraRel.ConnectionInitializer;
import FenraRel.FunctionInvoker;

import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class GoogleCloudStorageConnection extends BaseConnection
  implements PrivilegedExceptionAction<Boolean>, Connection
{
  private TaskContext config;

  public GoogleCloudStorageConnection(TaskContext config)
  {
    super(new ConnectionImpl(config));
    this.config = config;
  }

  public void testConnection()
    throws Exception
  {
    // The thread scope is closed on every exit. If the body threw, a failure in close is added to
    // the original error as suppressed rather than replacing it.
    ThreadUtils scope = ThreadUtils.openScope();
    Throwable primary = null;
    try {
      this.config.testConnection();
    }
    catch (Throwable t) {
      primary = t; throw t;
    } finally {
      if (scope != null) if (primary != null) try { scope.close(); } catch (Throwable suppressed) { primary.addSuppressed(suppressed); } else scope.close(); 
    }
  }

  public void setSchemaDefinition(ISchemaDefinition definition)
  {
    // A null definition clears the schema provider.
    if (definition == null)
      this.config.setSchemaProvider(null);
    else
      this.config.setSchemaProvider(new SchemaDefinitionProvider(definition));
  }

  /**
   * Runs as the PrivilegedExceptionAction this class implements. It returns true once the token is
   * stored; on failure it logs the error and rethrows it unchanged.
   */
  @Override
  public Boolean run()
    throws Exception
  {
    ThreadUtils scope = ThreadUtils.openScope();
    Throwable primary = null;
    try {
      TaskContext taskContext = getImpl().getTaskContext();
      try
      {
        String spn = ConfigUtils.asString(taskContext.getProperty("kerberosspn"), "");

        // The service name is HTTP@ followed by the SPN, because GSS host-based service names take
        // the form service@host.
        GSSName gssName = GSSManager.getInstance().createName("HTTP@" + spn, GSSName.NT_HOSTBASED_SERVICE, new Oid("1.3.6.1.5.5.2"));

        GSSContext gssContext = GSSManager.getInstance().createContext(gssName, new Oid("1.3.6.1.5.5.2"), null, 0);

        // GSS-API honours these requests only before the context is established, so they must come
        // before the first initSecContext call.
        gssContext.requestMutualAuth(true);
        gssContext.requestConf(true);
        gssContext.requestInteg(true);
        gssContext.requestReplayDet(true);
        gssContext.requestSequenceDet(true);

        // An empty input token starts the exchange, and the first output token is what gets
        // stored.
        byte[] token = gssContext.initSecContext(new byte[0], 0, 0);
        taskContext.setProperty("kerberostoken", ConfigUtils.encodeBase64(token));

        // Logging at level 3 happens only when a logger is set, both here and in the failure path.
        if (taskContext.getLogger() != null) {
          taskContext.getLogger().log(3, LogCategory.AUTH, "Successfully obtained Kerberos Token. KerberosSPN={0}", spn);
        }

        return Boolean.valueOf(true);
      } catch (Exception e) { if (taskContext.getLogger() != null) {
          taskContext.getLogger().logError(3, LogCategory.AUTH, e);
        }

        throw e;
      }
    }
    catch (Throwable t) {
      primary = t; throw t;
    }
    finally {
      if (scope != null) if (primary != null) try { scope.close(); } catch (Throwable suppressed) { primary.addSuppressed(suppressed); } else scope.close(); 
    }
  }

  public void setConnectionProperty(String name, Object value)
  {
    getImpl().getTaskContext().setProperty(name, value);
  }

  /**
   * Arguments whose static type is ISchemaDefinition go to the other overload. Any other object
   * arrives here and is wrapped in an ObjectSchemaProvider, and null clears the provider.
   */
  public void setSchemaDefinition(Object definition)
  {
    TaskContext taskContext = getImpl().getTaskContext();
    if (definition == null)
      taskContext.setSchemaProvider(null);
    else
      taskContext.setSchemaProvider(new ObjectSchemaProvider(definition));
  }

  public static void registerFunction(FunctionInvoker function) throws SQLException
  {
    try {
      FunctionRegistry.register(function);
    } catch (Exception e) {
      // Registration failures come back as an SQLException carrying the message from ErrorUtils.
      throw DriverUtils.newSQLException(ErrorUtils.getMessage(e));
    }
  }

  public static void clearPool(ConnectionInitializer connection) throws SQLException
  {
    try {
      // A null connection, or one without a task context, is skipped without error. Otherwise the
      // pool under its pool key is cleared.
      if ((connection != null) && (connection.getTaskContext() != null))
        ConnectionManager.getInstance().clearPool(connection.getTaskContext().getPoolKey());
    }
    catch (Exception e) {
      throw DriverUtils.toSQLException(e);
    }
  }

  public static void clearPool(Connection connection) throws SQLException
  {
    // The cast throws ClassCastException if the unwrapped object is not a ConnectionInitializer.
    clearPool((ConnectionInitializer)DriverUtils.unwrap(connection));
  }

  public static void clearAllPools() throws SQLException
  {
    try {
      ConnectionManager.getInstance().clearAllPools();
    }
    catch (Exception e)
    {
      throw DriverUtils.toSQLException(e);
    }
  }
}
