package FenraRel;

import java.util.Hashtable;

/**
 * Creates the settings of new connections and keeps the connection pools, keyed by connection
 * string.
 */
public class ConnectionManager
{
  private static final ConnectionManager instance = new ConnectionManager();
  private final Hashtable<Object, Object> pools = new Hashtable<Object, Object>();

  public static ConnectionManager getInstance()
  {
    return instance;
  }

  /** The pool kept for this connection string, or null when there is none. */
  public Object lookup(String connectionString)
  {
    return this.pools.get(connectionString);
  }

  public Object createSettings(String name, String connectionString, Hashtable props, Hashtable origProps)
  {
    return new ConnectionSettings(name, connectionString, props, origProps);
  }

  public void clearPool(Object poolKey)
  {
    this.pools.remove(poolKey);
  }

  public void clearAllPools()
  {
    this.pools.clear();
  }
}
