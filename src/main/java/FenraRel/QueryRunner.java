package FenraRel;

/**
 * Runs the schema work of operations: makes table schemas and lists them as rows.
 */
public class QueryRunner
{
  public static SchemaFile.ColumnarGenerator createGenerator(String folder, String schema, String fileName, TaskConfig settings)
  {
    return new SchemaFile.ColumnarGenerator(folder, schema, fileName);
  }

  /** A row of sys_tables for the table: its schema, name, type (TABLE or VIEW, as the catalog defines it) and description. */
  public static void write(TableSchema table, TaskOutput output) throws StorageException
  {
    String type = "TABLE";
    // The search does not stop at a match, so the last definition with that name gives the type.
    for (String[] definition : SchemaCatalog.forGoogleCloudStorage().getTableDefinitions()) {
      if (definition[2].equalsIgnoreCase(table.getName())) {
        type = definition[0];
      }
    }
    output.push(ProviderOperationCaller.row("CatalogName", ProviderOperationCaller.CATALOG, "SchemaName", table.getSchemaName(),
      "TableName", table.getName(), "TableType", type, "Description", table.getProperty("description")));
  }

  /** The rows of a SELECT run on the connection the way a statement of its client runs, each as a StorageObject. */
  public static java.util.List<StorageObject> executeQuery(String sql, TaskConnection connection) throws StorageException
  {
    java.util.List<StorageObject> rows = new java.util.ArrayList<StorageObject>();
    try {
      // No parameters and a zero argument: the SQL runs as given.
      RowCursor cursor = new ConnectionImpl(connection.getHttpOptions()).execute(sql, new Object[0], null, 0);
      try {
        ColumnInfo[] columns = cursor.getColumns();
        while (cursor.next()) {
          StorageObject row = new StorageObject();
          for (int i = 0; i < columns.length; i++) {
            Object value = cursor.getValue(i);
            // Every value is stored as its text; only null stays null.
            row.setField(columns[i].getName(), value == null ? null : value.toString());
          }
          rows.add(row);
        }
      } finally {
        // The cursor is closed even when reading a row fails.
        cursor.close();
      }
    } catch (Exception e) {
      // Any failure, from the connection or the cursor, is rethrown through ErrorFactory.
      throw ErrorFactory.wrap(e);
    }
    return rows;
  }
}
