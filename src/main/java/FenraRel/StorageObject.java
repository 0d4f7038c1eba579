package FenraRel;

import java.util.Hashtable;

/**
 * A row of named values, such as one row of a query's result; names compare without regard to
 * case.
 */
public class StorageObject
{
  private final Hashtable<String, String> fields = new Hashtable<String, String>();

  public void setField(String name, String value)
  {
    if (value != null) {
      this.fields.put(name.toLowerCase(), value);
    }
  }

  public String getField(String name)
  {
    return this.fields.get(name.toLowerCase());
  }

  /** getField under another name. */
  public String getValue(String name)
  {
    return getField(name);
  }
}
