/*
 * A DataSource that keeps only a connection URL and opens each connection through a new driver
 * instance, passing the user and password as properties. Because it is Referenceable, a naming
 * service stores its class name and URL, and the object factory rebuilds it from them.
 */
package cdata.jdbc.googlecloudstorage;

import FenraRel.GoogleCloudStorageDriver;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

public class GoogleCloudStorageDataSource
  implements Referenceable, DataSource
{
  /**
   * This factory is named in every Reference and must be able to rebuild both this class and its
   * pooled subclass.
   */
  private static final String objectFactoryName = GoogleCloudStorageDataSourceObjectFactory.class.getName();
  /**
   * The address types written into the Reference; the object factory reads them through these same
   * constants.
   */
  public static final String REF_NAME_CLASS = "class";
  public static final String REF_NAME_URL = "_url";
  public static final String PROPERTY_NAME_USER = "user";
  public static final String PROPERTY_NAME_PWD = "password";
  private String url;
  private PrintWriter logWriter;

  public GoogleCloudStorageDataSource()
  {
    this(null);
  }

  public GoogleCloudStorageDataSource(String url) {
    this.url = url;
  }

  @Override
  public Connection getConnection()
    throws SQLException
  {
    return getConnection(null, null);
  }

  @Override
  public Connection getConnection(String user, String password)
    throws SQLException
  {
    // A user and password given here go with the URL's properties.
    Properties properties = new Properties();
    if (user != null) properties.setProperty(PROPERTY_NAME_USER, user);
    if (password != null) properties.setProperty(PROPERTY_NAME_PWD, password);

    return new GoogleCloudStorageDriver().connect(this.url, properties);
  }

  public void setRTK(String rtk) {
    // Stored through a static driver method, not on this instance.
    GoogleCloudStorageDriver.setRTK(rtk);
  }

  @Override
  public PrintWriter getLogWriter()
    throws SQLException
  {
    return this.logWriter;
  }

  @Override
  public void setLogWriter(PrintWriter logWriter)
    throws SQLException
  {
    this.logWriter = logWriter;
  }

  @Override
  public void setLoginTimeout(int seconds)
    throws SQLException
  {
  }

  @Override
  public int getLoginTimeout()
    throws SQLException
  {
    // Always 0, because setLoginTimeout keeps no value.
    return 0;
  }

  @Override
  public Logger getParentLogger()
    throws SQLFeatureNotSupportedException
  {
    return null;
  }

  @Override
  public <T> T unwrap(Class<T> iface)
    throws SQLException
  {
    // Succeeds when iface is this class or any of its supertypes or interfaces, such as DataSource
    // or Referenceable. Anything else throws rather than returning null.
    if (iface.isAssignableFrom(getClass())) {
      return iface.cast(this);
    }

    throw new SQLException("Cannot unwrap to " + iface.getName());
  }

  @Override
  public boolean isWrapperFor(Class<?> iface)
    throws SQLException
  {
    return iface.isInstance(this);
  }

  @Override
  public Reference getReference()
  {
    // getClass records the runtime class, so a pooled subclass is stored under its own name and
    // the factory recreates the right type.
    Reference reference = new Reference(getClass().getName(), objectFactoryName, null);

    reference.add(new StringRefAddr(REF_NAME_CLASS, getClass().getName()));
    // A null URL is still added here, but the factory rejects it when rebuilding.
    reference.add(new StringRefAddr(REF_NAME_URL, this.url));
    return reference;
  }

  /**
   * The Url and URL spellings read and write the same field, so either bean property name works.
   */
  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getURL()
  {
    return this.url;
  }

  public void setURL(String url) {
    this.url = url;
  }
}
