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
    for (String[] definition : SchemaCatalog.forGoogleCloudStorage().getTableDefinitions()) {
      if (definition[2].equalsIgnoreCase(table.getName())) {
        type = definition[0];
      }
    }
    output.push(ProviderOperationCaller.row("CatalogName", ProviderOperationCaller.CATALOG, "SchemaName", table.getSchemaName(),
      "TableName", table.getName(), "TableType", type, "Description", table.getProperty("description")));
  }
}
