package FenraRel;

/**
 * What the operations share: once setOutput (or executeAware) is called, the output to write rows
 * to (also as storage), the inputs (parameters, also as settings), the schema the operation works
 * in and the resource path it works on.
 */
public abstract class BaseTask
{
  protected TaskOutput output;
  protected TaskConfig parameters;
  protected TaskConfig settings;
  protected String schemaName;
  protected TaskOutput storage;
  protected String path;

  /**
   * Every field below is derived from output, and the aliases point to the same objects. Assigning
   * a new object to one alias does not change the others.
   */
  protected void setOutput(TaskOutput output)
  {
    this.output = output;
    this.storage = output;
    this.parameters = output.getConfig();
    this.settings = output.getConfig();
    this.schemaName = output.getConfig().getParameter("schemaname");
    this.path = output.getConfig().getParameter("path");
    // The config gets its context before the item and connection are built from it, so both see a
    // config that already carries the context.
    output.getConfig().setContext(output.getContext());
    this.item = new ConnectionProperties(output.getConfig(), output);
    this.taskData = this.item;
    this.config = this.item;
    this.connection = new TaskConnection(output.getContext());
    this.connectionSettings = this.connection;
    this.client = this.connection;
  }

  /** The item of the operation (its inputs and the row it writes), under the names the tasks use. */
  protected ConnectionProperties item;
  protected ConnectionProperties taskData;
  protected ConnectionProperties config;

  /** The connection the operation runs on, under the names the tasks use. */
  protected TaskConnection connection;
  protected TaskConnection connectionSettings;
  protected TaskConnection client;

  /** setOutput under other names. */
  protected void initialize(TaskOutput output)
  {
    setOutput(output);
  }

  /**
   * Another name for setOutput, like initialize and executeAware.
   */
  protected void prepare(TaskOutput output)
  {
    setOutput(output);
  }

  /** Adds a query parameter to the URL unless the value is empty. */
  protected void addQueryParameter(UrlBuilder url, String name, String value)
  {
    // A value that ConfigUtils.isEmpty rejects is left out of the URL entirely instead of being
    // sent empty.
    if (!ConfigUtils.isEmpty(value)) {
      url.addQueryParameter(name, value);
    }
  }

  /** Adds a parameter to the request's query unless the value is empty. */
  protected void putAclField(AclRequest request, String name, String value)
  {
    if (!ConfigUtils.isEmpty(value)) {
      request.put(name, value);
    }
  }

  protected void executeAware(TaskOutput output)
  {
    setOutput(output);
  }
}
