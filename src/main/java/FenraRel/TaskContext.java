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

  /** The catalog and schema of the connection's own tables in the cache database (null: its default). */
  String getCatalog();

  String getSchema();
}
