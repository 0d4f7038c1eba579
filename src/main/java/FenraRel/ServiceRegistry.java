/*
 * Keeps StorageObjects by name in a Hashtable: registering a name again replaces its earlier
 * object, and looking up an unknown name gives null.
 */
package FenraRel;

import java.util.Hashtable;

/**
 * Named objects a context offers.
 */
public class ServiceRegistry
{
  private final Hashtable<String, StorageObject> objects = new Hashtable<String, StorageObject>();

  public void register(String name, StorageObject value)
  {
    this.objects.put(name, value);
  }

  public StorageObject lookup(String name)
  {
    return this.objects.get(name);
  }
}
