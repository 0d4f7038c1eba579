package FenraRel;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A bag of named values, the names compared without regard to case, as the sign-in code passes
 * its settings, inputs and attributes around. Values kept at an index (setAt) are stored under
 * "name#index".
 */
public class StorageObject
{
  private final Hashtable<String, Object> values = new Hashtable<String, Object>();
  private final Hashtable<String, String> names = new Hashtable<String, String>();

  public String get(String name)
  {
    Object value = getObject(name);
    return value == null ? null : value.toString();
  }

  public Object getObject(String name)
  {
    // Names are lower-cased on both set and get, so "User" and "USER" reach one value; a null name
    // finds nothing.
    return name == null ? null : this.values.get(name.toLowerCase());
  }

  public void set(String name, Object value)
  {
    // A null value removes the name, since Hashtable refuses null values.
    if (value == null) {
      this.values.remove(name.toLowerCase());
      this.names.remove(name.toLowerCase());
    } else {
      this.values.put(name.toLowerCase(), value);
      // Keeps the spelling of the latest set, which keys() returns.
      this.names.put(name.toLowerCase(), name);
    }
  }

  /** Sets the value only when the bag has none for the name. */
  public void setDefault(String name, String value)
  {
    // An empty value counts as missing, so it is replaced as well.
    if (ConfigUtils.isEmpty(get(name))) {
      set(name, value);
    }
  }

  public void setAt(String name, String value, int index)
  {
    set(name + "#" + index, value);
  }

  /** The names in the case they were set in. */
  public Enumeration<String> keys()
  {
    return this.names.elements();
  }

  // The same get and set under the names the callers use.
  public String getAttribute(String name) { return get(name); }
  public void setAttribute(String name, String value) { set(name, value); }
  public String getProperty(String name) { return get(name); }
  public void setProperty(String name, Object value) { set(name, value); }
  public String getValue(String name) { return get(name); }
  public String getField(String name) { return get(name); }
  public void setField(String name, String value) { set(name, value); }
  public void setValue(String name, String value) { set(name, value); }
}
