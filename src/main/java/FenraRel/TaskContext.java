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

  /**
   * Values are set as objects, while getProperty returns them as text.
   */
  void setProperty(String name, Object value);

  Logger getLogger();

  Object getPoolKey();

  SchemaProvider getSchemaProvider();

  InsertInfo getLastInsert();

  /**
   * The last insert stays on the connection until it is replaced.
   */
  void setLastInsert(InsertInfo lastInsert);

  /** The table columns the connection's statements named, kept until the cache is cleared. */
  TableMetadataCache getMetadataCache();

  void clearMetadataCache();

  void setSchemaProvider(SchemaProvider provider);

  /**
   * This throws when the connection cannot be used.
   */
  void testConnection() throws Exception;

  /** The catalog and schema of the connection's own tables in the cache database (null: its default). */
  String getCatalog();

  String getSchema();
  /** A setting of the connection (getProperty under another name). */
  String getSetting(String name);

  /** An integer setting, or the default when it is not set. */
  int getIntSetting(String name, int defaultValue);
}
