package FenraRel;

/**
 * Table operations of the sync jobs on a database.
 */
public class SyncTableUtils
{
  /** Copies a table, its columns and rows, into a new table. */
  public static void copyTable(DataProvider provider, ResultRequest from, ResultRequest to) throws Exception
  {
    // The target must not exist yet. CREATE TABLE AS SELECT copies the columns and the rows in one
    // statement.
    provider.execute("CREATE TABLE " + provider.name(to) + " AS SELECT * FROM " + provider.name(from));
  }
}
