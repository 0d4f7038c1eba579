package FenraRel;

import java.util.List;

/**
 * Finds the schemas of tables and builds request paths and query strings.
 */
public class QueryHelper
{
  public static TableSchema getTableSchema(TaskContext context, String tableName) throws StorageException
  {
    return getTableSchema(context, null, tableName);
  }

  /**
   * The schema of a table: in the Information schema (or none) the catalog's table of that name,
   * in a bucket's schema its INTERNAL_ table; system tables are found in any schema.
   */
  public static TableSchema getTableSchema(TaskContext context, String schemaName, String tableName) throws StorageException
  {
    // A null schema name counts as the Information schema, and that name is compared ignoring
    // case.
    boolean information = schemaName == null || schemaName.equalsIgnoreCase("Information");
    // For example, schema "mybucket" and table "Objects" look up the key "INTERNAL_Objects.RSD";
    // the Information schema looks up "Objects.RSD".
    String script = getScript(context, (information ? "" : "INTERNAL_") + tableName + ".RSD");
    // Only names starting with "sys_", in any case, get this second lookup under the plain key.
    if (script == null && tableName.toLowerCase().startsWith("sys_")) {
      script = getScript(context, tableName + ".RSD");
    }
    TableSchema schema = script == null ? null : TableSchema.parse(script, information ? "Information" : schemaName);
    // In the Information schema a table marked other:isinternal is reported as missing, so it is
    // reached only through a named schema.
    if (schema == null || (information && "true".equalsIgnoreCase(schema.getProperty("other:isinternal")))) {
      // The message names the schema only when one was given.
      throw new StorageException("Schema", "The table '" + tableName + "' does not exist" + (schemaName == null ? "." : " in the schema '" + schemaName + "'."));
    }
    return schema;
  }

  /** The procedure of that name, from its .RSB script. */
  public static TableSchema getProcedure(TaskContext context, String name) throws StorageException
  {
    String script = getScript(context, name + ".RSB");
    if (script == null) {
      throw new StorageException("Schema", "The procedure '" + name + "' does not exist.");
    }
    return TableSchema.parse(script, "Information");
  }

  /**
   * The script of a catalog key: the connection's schema definition gives it when it has that key
   * (any case), else the catalog.
   */
  public static String getScript(TaskContext context, String key) throws StorageException
  {
    // A null context or provider goes straight to the catalog.
    SchemaProvider provider = context == null ? null : context.getSchemaProvider();
    if (provider != null) {
      for (java.util.Map.Entry<String, String> e : provider.getScripts().entrySet()) {
        // The first match in the map's order wins, so two keys that differ only in case give
        // either script.
        if (e.getKey().equalsIgnoreCase(key)) {
          return e.getValue();
        }
      }
    }
    return SchemaCatalog.forGoogleCloudStorage().getScript(key);
  }

  public static void checkColumn(String columnName, TableSchema schema) throws StorageException
  {
    // The column it returns is not kept.
    schema.getColumn(columnName);
  }

  /**
   * The path of the segments, each {placeholder} replaced by the parameter of that name, which
   * then leaves the list. A placeholder without a parameter is an error unless skipMissing.
   */
  public static String buildPath(List params, String[] segments, boolean removeUsed, boolean leadingSlash, boolean encode, boolean skipMissing) throws StorageException
  {
    StringBuilder path = new StringBuilder();
    for (String segment : segments) {
      String value = segment;
      // A segment starting with "{" loses its first and last characters to give the parameter
      // name, whatever its last character is.
      if (segment.startsWith("{")) {
        String name = segment.substring(1, segment.length() - 1);
        QueryParameter p = find(params, name);
        if (p == null) {
          // A skipped segment adds neither its value nor its slash.
          if (skipMissing) {
            continue;
          }
          // The first letter is capitalised, so "{bucket}" gives "A value for Bucket is required."
          throw new StorageException("Query", "A value for " + Character.toUpperCase(name.charAt(0)) + name.substring(1) + " is required.");
        }
        value = encode ? ConfigUtils.encode(p.getValue()) : p.getValue();
        // Removing the used parameter keeps it out of a later buildQueryString over the same list.
        if (removeUsed) {
          params.remove(p);
        }
      }
      // For example, bucket=b1 and segments b, {bucket}, o give "b/b1/o", or "/b/b1/o" with
      // leadingSlash.
      if (path.length() > 0 || leadingSlash) {
        path.append('/');
      }
      path.append(value);
    }
    return path.toString();
  }

  private static QueryParameter find(List params, String name)
  {
    // Names are compared ignoring case, and the first match wins.
    for (Object o : params) {
      if (((QueryParameter)o).getName().equalsIgnoreCase(name)) {
        return (QueryParameter)o;
      }
    }
    return null;
  }

  public static String buildQueryString(List params, boolean encode)
  {
    StringBuilder query = new StringBuilder();
    for (Object o : params) {
      QueryParameter p = (QueryParameter)o;
      // For example, a=1 and b=2 give "?a=1&b=2"; an empty list gives "".
      query.append(query.length() == 0 ? '?' : '&').append(p.getName()).append('=').append(encode ? ConfigUtils.encode(p.getValue()) : p.getValue());
    }
    return query.toString();
  }
}
