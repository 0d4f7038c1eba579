package FenraRel;

/**
 * The settings and services of one connection, as the tasks and the public connection class see
 * them.
 */
public interface TaskContext
{
  String getProperty(String name);

  /** The folder of the connection's schema files (the Location property). */
  String getFolder();

  void setProperty(String name, Object value);

  Logger2 getLogger();

  Object getPoolKey();

  void setSchemaProvider(SchemaProvider provider);

  void testConnection() throws Exception;

  /** A setting of the connection (getProperty under another name). */
  String getSetting(String name);

  /** An integer setting, or the default when it is not set. */
  int getIntSetting(String name, int defaultValue);
}
