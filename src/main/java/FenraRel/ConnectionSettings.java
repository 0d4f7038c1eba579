package FenraRel;

import java.util.Hashtable;

/**
 * The settings of one connection, keyed by lower-case property name, as the driver merged them
 * from the URL and the given Properties; it is the connection's TaskContext.
 */
public class ConnectionSettings implements Config, ConnectionInfo, PropertySource
{
  private final String name;
  private final String connectionString;
  private final Hashtable props;
  private final Hashtable origProps;
  private SchemaProvider schemaProvider;
  private Logger2 logger;

  public ConnectionSettings(String name, String connectionString, Hashtable props, Hashtable origProps)
  {
    this.name = name;
    this.connectionString = connectionString;
    this.props = props;
    this.origProps = origProps;
  }

  private static String key(String name)
  {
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
    if (value == null) {
      this.props.remove(key(name));
    } else {
      this.props.put(key(name), value);
    }
  }

  public synchronized Logger2 getLogger()
  {
    String file = getProperty("logfile");
    if (this.logger == null && file != null && file.length() > 0) {
      this.logger = new Logger2(file, Integer.parseInt(ConfigUtils.asString(getProperty("verbosity"), "1").trim()));
    }
    return this.logger;
  }

  public Object getPoolKey()
  {
    return this.connectionString;
  }

  public SchemaProvider getSchemaProvider()
  {
    return this.schemaProvider;
  }

  public void setSchemaProvider(SchemaProvider provider)
  {
    this.schemaProvider = provider;
  }

  /** Runs the Sys_Connect script, whose testconnection operation makes one request. */
  public void testConnection() throws Exception
  {
    TaskConfig config = new TaskConfig(null, StatementType.SELECT, QueryHelper.getTableSchema(this, "Sys_Connect"));
    ScriptInterpreter.run(this, config, new TaskOutput(this, config, null), "GET");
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
    return this.props;
  }
}
