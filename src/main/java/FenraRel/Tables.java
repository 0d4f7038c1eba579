package FenraRel;

import java.util.Hashtable;

/**
 * Look-ups in tables that may be null.
 */
public class Tables
{
  public static boolean containsKey(Hashtable table, String key)
  {
    // Hashtable throws on a null key, so the key is checked first.
    return table != null && key != null && table.containsKey(key);
  }

  public static Object get(Hashtable table, String key)
  {
    return containsKey(table, key) ? table.get(key) : null;
  }
}
