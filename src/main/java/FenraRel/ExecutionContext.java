package FenraRel;

/**
 * Where the metadata of tables comes from.
 */
public interface ExecutionContext
{
  /**
   * Looks up one table's columns by catalog, schema and table name.
   */
  ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;
}
