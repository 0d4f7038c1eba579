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

  protected void setOutput(TaskOutput output)
  {
    this.output = output;
    this.storage = output;
    this.parameters = output.getConfig();
    this.settings = output.getConfig();
    this.schemaName = output.getConfig().getParameter("schemaname");
    this.path = output.getConfig().getParameter("path");
  }

  protected void executeAware(TaskOutput output)
  {
    setOutput(output);
  }
}
