package FenraRel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Creates the settings of new connections and keeps the connection pools, keyed by connection
 * string. With UseConnectionPooling, connections of the same connection string share the settings
 * (and with them the tokens and caches) of a pool: a closed connection gives its settings back for
 * the next one to take.
 */
public class ConnectionManager
{
  private static final ConnectionManager instance = new ConnectionManager();
  private final Hashtable<Object, Pool> pools = new Hashtable<Object, Pool>();

  public static ConnectionManager getInstance()
  {
    return instance;
  }

  public Object createSettings(String name, String connectionString, Hashtable props, Hashtable origProps) throws SQLException
  {
    ConnectionSettings settings = new ConnectionSettings(name, connectionString, props, origProps);
    // Without pooling, each connection keeps its own settings and no pool is made.
    if (!"true".equalsIgnoreCase(settings.getProperty("useconnectionpooling"))) {
      return settings;
    }
    Pool pool;
    synchronized (this.pools) {
      pool = this.pools.get(connectionString);
      if (pool == null) {
        // A pool takes its sizes from the settings of the first connection of that string.
        pool = new Pool(settings);
        this.pools.put(connectionString, pool);
      }
    }
    // Acquired outside the pools lock, so waiting on one pool never blocks another connection
    // string.
    return pool.acquire(settings);
  }

  /** A closed connection's pooled settings go back to their pool. */
  public void release(TaskContext settings)
  {
    Pool pool = this.pools.get(settings.getPoolKey());
    if (pool != null) {
      pool.release((ConnectionSettings)settings);
    }
  }

  public void clearPool(Object poolKey)
  {
    // Settings already handed out stay in use; on release they go to whichever pool then holds
    // their key, if any.
    this.pools.remove(poolKey);
  }

  public void clearAllPools()
  {
    this.pools.clear();
  }

  /**
   * The settings of one connection string: at most PoolMaxSize in use or idle; a request waits
   * up to PoolWaitTime seconds for one. Idle settings are dropped after PoolIdleTimeout seconds
   * (down to PoolMinSize), and any after ConnectionLifetime seconds (0: no limit).
   */
  static class Pool
  {
    private final int maxSize;
    private final int minSize;
    private final long idleTimeout;
    private final long waitTime;
    private final long lifetime;
    private final List<ConnectionSettings> idle = new ArrayList<ConnectionSettings>();
    /**
     * Kept parallel to idle: the same index gives the time those settings went idle.
     */
    private final List<Long> idleSince = new ArrayList<Long>();
    private int count;

    Pool(ConnectionSettings settings)
    {
      this.maxSize = number(settings, "poolmaxsize", 100);
      this.minSize = number(settings, "poolminsize", 1);
      // Seconds become milliseconds, e.g. 60 gives 60000.
      this.idleTimeout = number(settings, "poolidletimeout", 60) * 1000L;
      this.waitTime = number(settings, "poolwaittime", 60) * 1000L;
      this.lifetime = number(settings, "connectionlifetime", 0) * 1000L;
    }

    private static int number(ConnectionSettings settings, String name, int defaultValue)
    {
      String value = settings.getProperty(name);
      return ConfigUtils.isBlank(value) ? defaultValue : Integer.parseInt(value.trim());
    }

    synchronized ConnectionSettings acquire(ConnectionSettings fresh) throws SQLException
    {
      long deadline = System.currentTimeMillis() + this.waitTime;
      while (true) {
        long now = System.currentTimeMillis();
        // Walks backwards so removals do not shift entries still to be visited. Expired settings
        // always go; idle ones go only while more than PoolMinSize exist.
        for (int i = this.idle.size() - 1; i >= 0; i--) {
          boolean old = this.lifetime > 0 && now - this.idle.get(i).getCreated() > this.lifetime;
          if (old || (now - this.idleSince.get(i) > this.idleTimeout && this.count > this.minSize)) {
            this.idle.remove(i);
            this.idleSince.remove(i);
            this.count--;
          }
        }
        if (!this.idle.isEmpty()) {
          // The most recently idled settings are reused first, and both lists lose the same index.
          this.idleSince.remove(this.idle.size() - 1);
          return this.idle.remove(this.idle.size() - 1);
        }
        if (this.count < this.maxSize) {
          // The caller's fresh settings count toward PoolMaxSize only when no idle settings are
          // reused; otherwise they are discarded.
          this.count++;
          return fresh;
        }
        if (now >= deadline) {
          throw new SQLException("No pooled connection became free within PoolWaitTime (" + (this.waitTime / 1000) + " seconds).");
        }
        try {
          // Woken by notifyAll in release, then the loop checks again before the deadline.
          wait(deadline - now);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          throw new SQLException("Interrupted while waiting for a pooled connection.", e);
        }
      }
    }

    synchronized void release(ConnectionSettings settings)
    {
      if (this.lifetime > 0 && System.currentTimeMillis() - settings.getCreated() > this.lifetime) {
        // Expired settings are not kept, which frees a slot for a waiting request.
        this.count--;
      } else {
        this.idle.add(settings);
        this.idleSince.add(Long.valueOf(System.currentTimeMillis()));
      }
      notifyAll();
    }
  }
}
