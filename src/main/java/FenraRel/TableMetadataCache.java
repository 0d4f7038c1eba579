/*
 * Resolves a sort entry's alias to a column of its table, caching column metadata under lowercase
 * keys. getTable builds a key from table, alias and, when present, schema and catalog. On a miss
 * it fetches all columns of the table from the ExecutionContext, caches each under a key of the
 * same shape built from the column, and returns the one whose key matches.
 */
package FenraRel;

import java.util.Hashtable;

/**
 * TableMetadataCache - A class that supports the caching/lookup of
 * table meta-data.
 *
 */
public class TableMetadataCache {

  /**
   * Keys are lowercased, so lookups ignore case; each key maps to a single column.
   */
  private Hashtable<String, ColumnInfo> cache;

  private ExecutionContext metaSource;

  private Logger logger;

  public TableMetadataCache(ExecutionContext metaSource,
      final Logger logger) {

    this.cache = new Hashtable<String, ColumnInfo>();
    this.metaSource = metaSource;
    this.logger = logger;
  }

  // -------------------------------------------------------------------------
  // Private Instance Methods
  // -------------------------------------------------------------------------

  private String tableKey(SortEntry entry) {

    // Key shape is table.alias, then @schema, then @catalog; a blank schema drops the catalog too.
    // Example: table Orders, alias Id, schema Sales, blank catalog gives orders.id@sales.
    ResultRequest request = entry.getRequest();
    StringBuilder key = new StringBuilder(request.getTable()).append(".")
        .append(entry.getAlias());

    String schema = request.getSchema();
    if (CompareUtils.isBlank(schema)) {
      return key.toString().toLowerCase();
    }
    key.append("@").append(schema);
    String catalog = request.getCatalog();
    if (CompareUtils.isBlank(catalog)) {
      return key.toString().toLowerCase();
    }
    return key.append("@").append(catalog).toString().toLowerCase();
  }

  private String metaKey(ColumnInfo column, String catalog, String schema) {

    StringBuilder key = new StringBuilder(column.getTable()).append(".")
        .append(column.getName());

    // Whether schema and catalog are appended depends on the request's values, as in tableKey, so
    // both keys share one shape; the text appended is the column's own schema and catalog.
    if (CompareUtils.isBlank(schema)) {
      return key.toString().toLowerCase();
    }
    key.append("@").append(column.getSchema());
    if (CompareUtils.isBlank(catalog)) {
      return key.toString().toLowerCase();
    }
    return key.append("@").append(column.getCatalog()).toString().toLowerCase();
  }

  // -------------------------------------------------------------------------
  // Public Instance Methods
  // -------------------------------------------------------------------------

  public ColumnInfo getTable(SortEntry entry) throws Exception {

    ResultRequest request = entry.getRequest();
    // Entries without a request resolve to null and add nothing to the cache.
    if (request == null) {
      return null;
    }

    String key = tableKey(entry);
    ColumnInfo column = null;

    // A hit skips the query; when no column matched before, the key was never stored, so the query
    // runs again on the next call.
    if (this.cache.containsKey(key)) {
      column = cache.get(key);
    }
    else {
      logger.log("Querying meta-data of table '" + request.getTable() + "'",
          LogLevel.INFO);
      ColumnInfo[] columns = this.metaSource.getColumns(
          request.getCatalog(),
          request.getSchema(),
          request.getTable());
      boolean found = false;

      for (ColumnInfo current : columns) {
        String metaKey = metaKey(current, request.getCatalog(), request.getSchema());
        cache.put(metaKey, current);
        if (CompareUtils.matches(metaKey, key)) {
          // A second match makes the result ambiguous, so null is returned and the key is not kept;
          // columns not yet reached stay uncached.
          if (found) {
            cache.remove(key);
            return null;
          }
          column = current;
          found = true;
        }
      }
    }

    return column;
  }
}
