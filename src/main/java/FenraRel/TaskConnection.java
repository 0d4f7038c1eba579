package FenraRel;

/**
 * The connection as an operation sees it: its properties, the options of its HTTP requests (the
 * connection's settings: time-out, log) and a reader of the tables given as inputs.
 */
public class TaskConnection
{
  private final TaskContext context;

  public TaskConnection(TaskContext context)
  {
    this.context = context;
  }

  /**
   * The operations of this driver run under no constraint (local disk access, "diskio", is
   * allowed to every operation), so the check always passes.
   */
  public void checkConstraint(String constraint, String operation) throws StorageException
  {
  }

  public void checkPermission(String constraint, String operation) throws StorageException
  {
    // Permission checks go through the same constraint check, so they always pass too.
    checkConstraint(constraint, operation);
  }

  public String getProperty(String name)
  {
    return this.context.getProperty(name);
  }

  public int getIntProperty(String name, int defaultValue)
  {
    return ConfigUtils.toInt(getProperty(name), defaultValue);
  }

  public TaskContext getHttpOptions()
  {
    // The context itself carries the HTTP options, so it is returned as it is.
    return this.context;
  }

  public TableReader getTableReader()
  {
    // Each call returns a new reader; TableReader keeps no state between calls.
    return new TableReader();
  }
}
