package FenraRel;

/**
 * What the operations share: once setOutput is called, the output to write rows to, the inputs
 * (parameters, also as settings) and the schema the operation works in.
 */
public abstract class BaseTask
{
  protected TaskOutput output;
  protected TaskConfig parameters;
  protected TaskConfig settings;
  protected String schemaName;

  protected void setOutput(TaskOutput output)
  {
    this.output = output;
    this.parameters = output.getConfig();
    this.settings = output.getConfig();
    this.schemaName = output.getConfig().getParameter("schemaname");
  }
}
