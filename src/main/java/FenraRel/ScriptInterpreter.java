package FenraRel;

import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Runs a catalog script. It knows the elements the catalog uses (prefix rsb: or api:): script
 * (a nested script with method="GET|POST|DELETE" runs only for that method), info (definitions,
 * not run), set attr value (on the input item), call op out (runs the op on the input item and
 * its body once for each row, as the item named by out), push item (adds an item's row to the
 * output; inside a call, the call's row) and push op input (runs the op and adds all its rows).
 */
public class ScriptInterpreter
{
  private final TaskContext context;
  private final TaskConfig config;
  private final TaskOutput output;
  private final String method;
  /**
   * Rows stored under a call's out name. Each row replaces the one before it, so after the call a
   * push item reads the call's last row.
   */
  private final Hashtable<String, Map<String, Object>> items = new Hashtable<String, Map<String, Object>>();

  private ScriptInterpreter(TaskContext context, TaskConfig config, TaskOutput output, String method)
  {
    this.context = context;
    this.config = config;
    this.output = output;
    this.method = method;
  }

  /** Runs the script of the config's table for the method, writing its rows to the output. */
  public static void run(TaskContext context, TaskConfig config, TaskOutput output, String method) throws StorageException
  {
    // The top level has no current row, so a push with neither op nor item outside a call pushes
    // nothing.
    new ScriptInterpreter(context, config, output, method).block(config.getTableSchema().getScript(), null);
  }

  private void block(Element parent, Map<String, Object> current) throws StorageException
  {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        element((Element)n, current);
      }
    }
  }

  private void element(Element e, Map<String, Object> current) throws StorageException
  {
    String name = TableSchema.localName(e);
    if (name.equals("script")) {
      String scriptMethod = e.getAttribute("method");
      // An empty method attribute runs for every method. The match ignores case, so "get" runs for
      // GET.
      if (scriptMethod.length() == 0 || scriptMethod.equalsIgnoreCase(this.method)) {
        // A nested script for another method is not entered, so its elements are never checked,
        // including unknown ones.
        block(e, current);
      }
    } else if (name.equals("set")) {
      // This writes the input item, so every later call in the same run sees the new value.
      this.config.setParameter(e.getAttribute("attr"), e.getAttribute("value"));
    } else if (name.equals("call")) {
      String out = e.getAttribute("out");
      for (Map<String, Object> row : call(e.getAttribute("op")).getRows()) {
        if (out.length() > 0) {
          // An empty out attribute keeps no name, and the body still runs for each row.
          this.items.put(out, row);
        }
        block(e, row);
      }
    } else if (name.equals("push")) {
      if (e.getAttribute("op").length() > 0) {
        for (Map<String, Object> row : call(e.getAttribute("op")).getRows()) {
          this.output.push(row);
        }
      } else {
        // A push of an item no call has named finds null here and pushes nothing.
        Map<String, Object> row = e.getAttribute("item").length() > 0 ? this.items.get(e.getAttribute("item")) : current;
        if (row != null) {
          this.output.push(row);
        }
      }
    } else if (!name.equals("info")) {
      // Only info is skipped. Any other unknown element stops the whole run.
      throw new StorageException("Script", "The script element " + e.getTagName() + " is not supported.");
    }
  }

  /** Runs an op on the input item; its rows come back in an output of their own. */
  private TaskOutput call(String op) throws StorageException
  {
    TaskOutput rows = new TaskOutput(this.context, this.config, null);
    // Each call gets the same row limit as the real output.
    rows.setMaxRows(this.output.getMaxRows());
    operation(op).execute(this.context, this.config, rows);
    // Each call overwrites the client-filter flag and the record count, so the last call decides
    // both.
    this.output.setClientFilter(rows.needsClientFilter());
    this.output.setRecordsAffected(rows.getRecordsAffected());
    return rows;
  }

  private static Task operation(String op) throws StorageException
  {
    if (op.equals("googlecloudstorageadoProviderOperationCaller")) {
      return new ProviderOperationCaller();
    }
    if (op.equals("coreListIndexes")) {
      return new ListIndexes();
    }
    if (op.equals("coreClearMetadataCache")) {
      return new Task() {
        public void execute(TaskContext context, TaskConfig config, TaskOutput output)
        {
          context.clearMetadataCache();
        }
      };
    }
    if (op.equals("coreInstallLicense")) {
      return new Task() {
        public void execute(TaskContext context, TaskConfig config, TaskOutput output) throws StorageException
        {
          throw new StorageException("License", "The license was not installed: the activation was refused.");
        }
      };
    }
    throw new StorageException("Script", "The operation " + op + " is not supported.");
  }

  /** Op coreListIndexes: the key columns of the table named by the TableName input, as its primary index. */
  static class ListIndexes implements Task
  {
    public void execute(TaskContext context, TaskConfig config, TaskOutput output) throws StorageException
    {
      // Inputs are looked up by lower-case name.
      String name = config.getParameter("tablename");
      if (name == null) {
        throw new StorageException("Sys_Indexes", "TableName is required.");
      }
      TableSchema table;
      try {
        // The Information schema is tried first. If that fails, the SchemaName input is tried, or
        // "" when it is absent, and that failure is thrown.
        table = QueryHelper.getTableSchema(context, "Information", name);
      } catch (StorageException e) {
        table = QueryHelper.getTableSchema(context, config.getParameter("schemaname") == null ? "" : config.getParameter("schemaname"), name);
      }
      for (ColumnInfo c : table.getColumns()) {
        // Each key column gives its own row with its own index name. Table Orders with key Id
        // gives PK_Orders_Id.
        if (c.isKey()) {
          output.push(ProviderOperationCaller.row("IndexName", "PK_" + table.getName() + "_" + c.getName(), "ColumnName", c.getName(),
            "CatalogName", ProviderOperationCaller.CATALOG, "SchemaName", table.getSchemaName(), "TableName", table.getName(),
            "IsUnique", "true", "IsPrimary", "true", "Type", c.getProperty("xs:type"), "SortOrder", "A"));
        }
      }
    }
  }
}
