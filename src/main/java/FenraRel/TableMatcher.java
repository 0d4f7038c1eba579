package FenraRel;

/**
 * Tells the tables the engine answers itself: the system tables (sys_...), found in any schema.
 */
public class TableMatcher
{
  public static boolean matches(String catalog, String schema, String table)
  {
    // The prefix test ignores case, and catalog and schema play no part.
    return table != null && table.toLowerCase().startsWith("sys_");
  }
}
