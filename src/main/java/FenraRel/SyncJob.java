package FenraRel;

/**
 * A job that syncs tables into a database (the driver's AutoCache is one); its name tells its
 * rows of the sync status table from other jobs' rows.
 */
public class SyncJob
{
  /**
   * The name is the JOB_NAME key, so jobs sharing a name share status rows.
   */
  private final String name;

  public SyncJob(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return this.name;
  }
}
