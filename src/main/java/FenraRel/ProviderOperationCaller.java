package FenraRel;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The operation the catalog's scripts call (op googlecloudstorageadoProviderOperationCaller). With
 * an operationName it runs that operation (testconnection, the sys_ tables); without one it runs
 * the statement on the script's table: a SELECT reads every page of the service's listing, as
 * StorageQuery builds its request, into rows along the table's repeatelementxpath (and
 * subrepeatelement) with each column taken from its internal name.
 */
public class ProviderOperationCaller implements Task
{
  static final String CATALOG = "GoogleCloudStorage";

  public void execute(TaskContext context, TaskConfig config, TaskOutput output) throws StorageException
  {
    // Without an operationname the statement type decides; any type other than DELETE or INSERT
    // runs as a SELECT.
    String operation = config.getParameter("operationname");
    if (operation == null && config.getStatementType() == StatementType.DELETE) {
      delete(context, config, output);
    } else if (operation == null && config.getStatementType() == StatementType.INSERT) {
      insert(context, config, output);
    } else if (operation == null) {
      select(context, config, output);
    } else if (operation.equalsIgnoreCase("testconnection")) {
      // The response is discarded; the test passes when one bucket listing of the project
      // succeeds, and maxResults=1 keeps it small.
      getJson(context, RequestPaths.BASE_URL + "/b?project=" + ConfigUtils.encode(ConfigUtils.asString(context.getProperty("projectid"), "")) + "&maxResults=1");
    } else if (operation.equalsIgnoreCase("sys_schemas")) {
      // The Information schema always comes first, before the bucket schemas.
      output.push(row("CatalogName", CATALOG, "SchemaName", "Information"));
      for (String bucket : bucketNames(context)) {
        output.push(row("CatalogName", CATALOG, "SchemaName", bucket));
      }
    } else if (operation.equalsIgnoreCase("sys_tables")) {
      for (TableSchema table : tables(context, config.getParameter("schemaname"), config.getParameter("tablename"))) {
        QueryRunner.write(table, output);
      }
    } else if (operation.equalsIgnoreCase("sys_tablecolumns")) {
      for (TableSchema table : tables(context, config.getParameter("schemaname"), config.getParameter("tablename"))) {
        for (ColumnInfo c : table.getColumns()) {
          // A column without xs:type is reported as string; row() leaves out a null Description.
          output.push(row("ColumnName", c.getName(), "IsKey", String.valueOf(c.isKey()), "SystemDataType", c.getProperty("xs:type") == null ? "string" : c.getProperty("xs:type"),
            "IsReadOnly", String.valueOf(c.isReadOnly()), "Description", c.getProperty("desc"),
            "CatalogName", CATALOG, "SchemaName", table.getSchemaName(), "TableName", table.getName()));
        }
      }
    } else {
      procedure(operation).execute(context, config, output);
    }
  }

  /** The task that runs the procedure the script names in operationName. */
  static Task procedure(String operation) throws StorageException
  {
    // Names match in any case; an unknown name throws rather than doing nothing.
    switch (operation.toLowerCase()) {
      case "uploadobject":
        return new UploadObjectCommand();
      case "downloadobject":
        return new ObjectDownloadTask();
      case "deleteobject":
        return new DeleteObjectCommand();
      case "copyobject":
        return new CopyObjectCommand(false);
      case "moveobject":
        return new CopyObjectCommand(true);
      case "createbucket":
        return new CreateBucketRequest();
      case "updatebucket":
        return new UpdateBucketRequest();
      case "enableversioning":
        return new EnableVersioningCommand();
      case "createmanagedfolder":
        return new ManagedFolderCommand(false);
      case "deletemanagedfolder":
        return new ManagedFolderCommand(true);
      case "signurl":
        return new SignUrlCommand();
      case "signblob":
        return new SignBlobCommand();
      case "getoauthauthorizationurl":
      // Both OAuth operations share one task, which is given the name as written.
      case "getoauthaccesstoken":
        return new GoogleSignIn(operation);
      default:
        throw new StorageException("Operation", "The operation " + operation + " is not supported.");
    }
  }

  /**
   * The tables of one schema (or of every schema when none is named), or the one table named:
   * the catalog's Information tables, and each bucket's tables as InternalSchemaGenerator lists
   * them.
   */
  static java.util.List<TableSchema> tables(TaskContext context, String schemaName, String tableName) throws StorageException
  {
    java.util.List<TableSchema> tables = new java.util.ArrayList<TableSchema>();
    // A named table is looked up directly, with no listing request.
    if (tableName != null) {
      tables.add(QueryHelper.getTableSchema(context, schemaName, tableName));
      return tables;
    }
    if (schemaName == null || schemaName.equalsIgnoreCase("Information")) {
      java.util.List<String> names = new java.util.ArrayList<String>();
      for (String[] definition : SchemaCatalog.forGoogleCloudStorage().getTableDefinitions()) {
        if (!java.util.Arrays.asList(definition).contains("other:isinternal")) {
          // The third entry of a definition is taken as the table name, upper-cased so the script
          // names below compare with it.
          names.add(definition[2].toUpperCase());
        }
      }
      // The tables a schema definition adds are listed after the catalog's.
      SchemaProvider provider = context.getSchemaProvider();
      for (String key : provider == null ? new java.util.ArrayList<String>() : provider.getScripts().keySet()) {
        String name = key.toUpperCase();
        // Keys compare upper-cased: "Foo.rsd" adds FOO unless the catalog already has FOO or the
        // name starts with INTERNAL_ or SYS_.
        if (name.endsWith(".RSD") && !name.startsWith("INTERNAL_") && !name.startsWith("SYS_") && !names.contains(name.substring(0, name.length() - 4))) {
          names.add(name.substring(0, name.length() - 4));
        }
      }
      for (String name : names) {
        tables.add(QueryHelper.getTableSchema(context, "Information", name));
      }
    }
    // With no schema every bucket is listed. A named schema is taken as a bucket without checking
    // that it exists; Information is never read as a bucket.
    for (String bucket : schemaName == null ? bucketNames(context) : java.util.Collections.singletonList(schemaName)) {
      if (!bucket.equalsIgnoreCase("Information")) {
        // The generator writes into a separate output, so its rows are read here and not pushed to
        // the caller.
        TaskConfig config = new TaskConfig(null, StatementType.SELECT, null);
        config.setParameter("schemaname", bucket);
        TaskOutput generated = new TaskOutput(context, config, null);
        new InternalSchemaGenerator().execute(context, config, generated);
        for (Map<String, Object> row : generated.getRows()) {
          tables.add(QueryHelper.getTableSchema(context, bucket, (String)row.get("TableName")));
        }
      }
    }
    return tables;
  }

  static Map<String, Object> row(String... namesAndValues)
  {
    Map<String, Object> row = new LinkedHashMap<String, Object>();
    // Arguments come as name, value pairs. A pair with a null value is left out, and an odd
    // trailing name is ignored. LinkedHashMap keeps their order.
    for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
      if (namesAndValues[i + 1] != null) {
        row.put(namesAndValues[i], namesAndValues[i + 1]);
      }
    }
    return row;
  }

  /** The buckets the connection works with: those the Buckets property names, else the project's. */
  static java.util.List<String> bucketNames(TaskContext context) throws StorageException
  {
    java.util.List<String> names = new java.util.ArrayList<String>();
    String given = context.getProperty("buckets");
    // A set Buckets property wins and no request is made; names are split on commas.
    if (!ConfigUtils.isBlank(given)) {
      for (String name : ConfigUtils.split(given, ",")) {
        names.add(name);
      }
      return names;
    }
    String token = null;
    do {
      // fields limits each page to bucket names and the page token; the loop follows nextPageToken
      // until a page has none.
      JSONObject page = getJson(context, RequestPaths.BASE_URL + "/b?project=" + ConfigUtils.encode(ConfigUtils.asString(context.getProperty("projectid"), ""))
        + "&fields=" + ConfigUtils.encode("items(name),nextPageToken") + (token == null ? "" : "&pageToken=" + ConfigUtils.encode(token)));
      JSONArray items = page.optJSONArray("items");
      for (int i = 0; items != null && i < items.length(); i++) {
        names.add(items.getJSONObject(i).getString("name"));
      }
      token = page.optString("nextPageToken", null);
    } while (token != null);
    return names;
  }

  private void select(TaskContext context, TaskConfig config, TaskOutput output) throws StorageException
  {
    TableSchema schema = config.getTableSchema();
    StorageQuery query = new StorageQuery(config, schema, context);
    // analyze must run before the pending exception, isComplete or the request URL are read.
    query.analyze();
    if (query.getPendingException() != null) {
      throw query.getPendingException();
    }
    Expression where = config.getStatement().getWhere();
    // When the service cannot apply the whole WHERE, the output filters rows itself.
    boolean complete = query.isComplete(where instanceof ExpressionNode ? (ExpressionNode)where : null);
    output.setClientFilter(!complete);
    String token = null;
    do {
      query.setPageToken(token);
      JSONObject page = getJson(context, query.getRequestUrl());
      addRows(page, schema, output);
      token = page.optString("nextPageToken", null);
    } while (token != null && !(complete && output.isFull()));
  }

  /**
   * A DELETE of one resource, named by the conditions on its useondelete columns: those in the
   * path make the URL, a Generation goes as its query option and a MetaGeneration as the
   * ifMetagenerationMatch condition. DeleteObjectTask sends it.
   */
  private void delete(TaskContext context, TaskConfig config, TaskOutput output) throws StorageException
  {
    StorageQuery query = new StorageQuery(config, config.getTableSchema(), context);
    query.analyze();
    if (query.getPendingException() != null) {
      throw query.getPendingException();
    }
    // The URL built from the filters is the path DeleteObjectTask deletes.
    config.setParameter("path", query.getRequestUrl());
    java.util.Hashtable<String, String> options = new java.util.Hashtable<String, String>();
    for (FilterCondition filter : query.getFilters().values()) {
      if (filter.getName().equals("generation")) {
        options.put("generation", filter.getValue());
      } else if (filter.getName().equals("metageneration")) {
        options.put("ifMetagenerationMatch", filter.getValue());
      }
    }
    config.setOptions(options);
    new DeleteObjectTask().execute(context, config, output);
  }

  /**
   * An INSERT: StorageQuery validates the columns and makes the URL; the body holds each value
   * under its column's internal name.
   */
  private void insert(TaskContext context, TaskConfig config, TaskOutput output) throws StorageException
  {
    StorageQuery query = new StorageQuery(config, config.getTableSchema(), context);
    query.analyze();
    JSONObject body = new JSONObject();
    SqlStatement statement = config.getStatement();
    for (int i = 0; i < statement.getArguments().size(); i++) {
      ColumnInfo column = config.getTableSchema().getColumn(statement.getArgumentNames().get(i));
      // The Bucket value is left out of the body.
      if (!column.getName().equalsIgnoreCase("Bucket")) {
        body.put(column.getProperty("other:internalname"), BaseQuery.literal(statement.getArguments().get(i)));
      }
    }
    ApiRequest request = new ApiRequest(null, new TaskConnection(context));
    request.setUrl(query.getRequestUrl());
    // The body is sent as UTF-8 JSON. The response is read as the created resource and mapped back
    // through the internal names into the last-insert row.
    JSONObject created = new JSONObject(request.send("POST", new RequestBody("application/json", body.toString().getBytes(StandardCharsets.UTF_8))));
    StorageObject row = new StorageObject();
    for (Map.Entry<String, Object> e : row(config.getTableSchema().getColumns(), created, null, null).entrySet()) {
      row.setField(e.getKey(), String.valueOf(e.getValue()));
    }
    context.setLastInsert(new InsertInfo(null, config.getTableSchema().getSchemaName(), config.getTableSchema().getName(), java.util.Collections.singletonList(row)));
    TaskUtils.reportProgress(output, 1);
  }

  /** One row a repeated element (or a sub-element of one); a column's internal name is its path. */
  static void addRows(JSONObject json, TableSchema schema, TaskOutput output)
  {
    // Example: "/json/items/" gives "items", and a subrepeatelement "/json/items/acl/" gives
    // "acl".
    String repeat = relative(schema.getProperty("other:repeatelementxpath"), "/json/");
    String sub = schema.getProperty("other:subrepeatelement") == null ? null : relative(schema.getProperty("other:subrepeatelement"), "/json/" + repeat + "/");
    Object items = path(json, repeat);
    // A response without the array, such as an empty listing, adds no rows.
    if (!(items instanceof JSONArray)) {
      return;
    }
    ColumnInfo[] columns = schema.getColumns();
    for (int i = 0; i < ((JSONArray)items).length(); i++) {
      JSONObject item = ((JSONArray)items).getJSONObject(i);
      if (sub == null) {
        output.push(row(columns, item, null, null));
        continue;
      }
      Object subItems = path(item, sub);
      // An item without the sub-array adds no row.
      for (int j = 0; subItems instanceof JSONArray && j < ((JSONArray)subItems).length(); j++) {
        output.push(row(columns, item, sub + "/", ((JSONArray)subItems).getJSONObject(j)));
      }
    }
  }

  private static Map<String, Object> row(ColumnInfo[] columns, JSONObject item, String subPrefix, JSONObject subItem)
  {
    Map<String, Object> row = new LinkedHashMap<String, Object>();
    for (ColumnInfo column : columns) {
      String internal = column.getProperty("other:internalname");
      // Internal names under the sub prefix are read from the sub-item, others from the parent
      // item, so each sub row repeats its parent's fields. Example: with prefix "acl/", "acl/role"
      // reads "role" of the sub-item.
      Object value = subPrefix != null && internal.startsWith(subPrefix) ? path(subItem, internal.substring(subPrefix.length())) : path(item, internal);
      // Missing values and JSON nulls leave the column out of the row.
      if (value != null && value != JSONObject.NULL) {
        row.put(column.getName(), value.toString());
      }
    }
    return row;
  }

  private static String relative(String xpath, String parent)
  {
    // Strips the parent prefix and one trailing slash; an xpath without the prefix is kept whole.
    String s = xpath.startsWith(parent) ? xpath.substring(parent.length()) : xpath;
    return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
  }

  private static Object path(JSONObject json, String path)
  {
    Object value = json;
    // Each step is an object key; a step through anything other than an object, an array included,
    // gives null.
    for (String step : path.split("/")) {
      if (!(value instanceof JSONObject)) {
        return null;
      }
      value = ((JSONObject)value).opt(step);
    }
    return value;
  }

  static JSONObject getJson(TaskContext context, String url) throws StorageException
  {
    ApiRequest request = new ApiRequest(null, new TaskConnection(context));
    request.setUrl(url);
    return new JSONObject(request.send("GET", null));
  }

  /** The bearer token of the connection, for its AuthScheme (GoogleSignIn). */
  static String authorization(TaskContext context) throws StorageException
  {
    return "Bearer " + GoogleSignIn.token(context);
  }
}
