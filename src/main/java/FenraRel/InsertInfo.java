package FenraRel;

import java.util.List;

/**
 * The last INSERT of a connection: its table and the rows the service returned for it.
 */
public class InsertInfo
{
  private final String catalog;
  private final String schema;
  private final String table;
  private final List<StorageObject> rows;

  public InsertInfo(String catalog, String schema, String table, List<StorageObject> rows)
  {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    // The list is kept as given, not copied.
    this.rows = rows;
  }

  public String getCatalog() { return this.catalog; }
  public String getSchema() { return this.schema; }
  public String getTable() { return this.table; }
  public List<StorageObject> getRows() { return this.rows; }
}
