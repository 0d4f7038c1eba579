/*
 * Lets code that reads through PropertySource look up names via a ConnectionInfo's getProperty.
 */
package FenraRel;

/**
 * Reads settings from a connection's properties.
 */
public class ConnectionPropertySource implements PropertySource
{
  private final ConnectionInfo connection;

  public ConnectionPropertySource(ConnectionInfo connection)
  {
    this.connection = connection;
  }

  public String get(String name)
  {
    return this.connection.getProperty(name);
  }
}
