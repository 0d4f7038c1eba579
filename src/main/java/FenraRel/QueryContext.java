package FenraRel;

import java.util.Hashtable;

/**
 * What the steps of one query's plan tell each other, as named properties.
 */
public class QueryContext
{
  /**
   * A Hashtable, so neither a property name nor a value may be null.
   */
  private final Hashtable<String, String> properties = new Hashtable<String, String>();

  public Hashtable<String, String> getProperties()
  {
    // The live table is returned, so the steps change the same properties.
    return this.properties;
  }
}
