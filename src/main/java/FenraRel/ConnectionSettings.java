package FenraRel;

import java.util.Hashtable;

/**
 * The settings of one connection, keyed by lower-case property name, as the driver merged them
 * from the URL and the given Properties; it is the connection's TaskContext.
 */
public class ConnectionSettings implements Config, DataConnection, ConnectionInfo, PropertySource
{
  private final String name;
  private final String connectionString;
  private final Hashtable props;
  private final Hashtable origProps;
  private SchemaProvider schemaProvider;
  /**
   * Set once at construction; a pool measures ConnectionLifetime from here, so pooled settings age
   * across connections.
   */
  private final long created = System.currentTimeMillis();
  private Logger logger;
  private TableMetadataCache metadata;
  private InsertInfo lastInsert;

  public ConnectionSettings(String name, String connectionString, Hashtable props, Hashtable origProps)
  {
    this.name = name;
    this.connectionString = connectionString;
    this.props = props;
    this.origProps = origProps;
  }

  private static String key(String name)
  {
    // Spaces are dropped and case ignored: "Max Rows" and "maxrows" are the same key.
    return name.replace(" ", "").toLowerCase();
  }

  public Object getObject(String name)
  {
    return this.props.get(key(name));
  }

  public String getProperty(String name)
  {
    Object value = getObject(name);
    return value == null ? null : value.toString();
  }

  public String getFolder()
  {
    return getProperty("location");
  }

  @SuppressWarnings("unchecked")
  public void setProperty(String name, Object value)
  {
    // Null removes the entry, since a Hashtable cannot hold a null value.
    if (value == null) {
      this.props.remove(key(name));
    } else {
      this.props.put(key(name), value);
    }
  }

  public synchronized Logger getLogger()
  {
    String file = getProperty("logfile");
    // The logger is built once, at the first call with a LogFile set, so later changes to the log
    // settings are not seen. Verbosity defaults to 1, MaxLogFileCount to -1, and a blank
    // MaxLogFileSize to 0.
    if (this.logger == null && file != null && file.length() > 0) {
      String size = getProperty("maxlogfilesize");
      this.logger = new Logger(file, Integer.parseInt(ConfigUtils.asString(getProperty("verbosity"), "1").trim()), getProperty("logmodules"),
        ConfigUtils.isBlank(size) ? 0 : Logger.parseSize(size), Integer.parseInt(ConfigUtils.asString(getProperty("maxlogfilecount"), "-1").trim()));
    }
    return this.logger;
  }

  /** When the settings were made, for ConnectionLifetime. */
  public long getCreated()
  {
    return this.created;
  }

  public Object getPoolKey()
  {
    // The raw connection string is the pool key, so strings that differ in order or spacing get
    // separate pools.
    return this.connectionString;
  }

  public synchronized TableMetadataCache getMetadataCache()
  {
    // Built on first use; clearMetadataCache drops it, and the next call builds a new one.
    if (this.metadata == null) {
      this.metadata = new TableMetadataCache(this, LoggerFactory.get(getLogger()));
    }
    return this.metadata;
  }

  public synchronized void clearMetadataCache()
  {
    this.metadata = null;
  }

  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception
  {
    return QueryHelper.getTableSchema(this, schema, table).getColumns();
  }

  /** The connection's last INSERT, for SCOPE_IDENTITY(). */
  public InsertInfo getLastInsert() { return this.lastInsert; }
  public void setLastInsert(InsertInfo lastInsert) { this.lastInsert = lastInsert; }

  public SchemaProvider getSchemaProvider()
  {
    return this.schemaProvider;
  }

  /** New definitions make the cached table columns stale. */
  public void setSchemaProvider(SchemaProvider provider)
  {
    this.schemaProvider = provider;
    clearMetadataCache();
  }

  /** Runs the Sys_Connect script, whose testconnection operation makes one request. */
  public void testConnection() throws Exception
  {
    TaskConfig config = new TaskConfig(null, StatementType.SELECT, QueryHelper.getTableSchema(this, "Sys_Connect"));
    ScriptInterpreter.run(this, config, new TaskOutput(this, config, null), "GET");
  }

  /** The cache's status table is kept in the cache database's default catalog and schema. */
  public String getCatalog()
  {
    return null;
  }

  public String getSchema()
  {
    return null;
  }

  public String getSetting(String name)
  {
    return getProperty(name);
  }

  public int getIntSetting(String name, int defaultValue)
  {
    return ConfigUtils.toInt(getProperty(name), defaultValue);
  }

  /** getProperty under the name a PropertySource reads with. */
  public String get(String name)
  {
    return getProperty(name);
  }

  public boolean getBoolean(String name, boolean defaultValue)
  {
    return ConfigUtils.toBoolean(getProperty(name), defaultValue);
  }

  /** The settings, by lower-case name. */
  public Hashtable getProperties()
  {
    // This is the live table, so changes made through it reach these settings and every connection
    // that shares them.
    return this.props;
  }
}
