package FenraRel;

import java.util.Hashtable;

/**
 * The functions registered for every connection, by upper-cased name.
 */
public class FunctionRegistry
{
  private static final Hashtable<String, FunctionInvoker> functions = new Hashtable<String, FunctionInvoker>();

  public static void register(FunctionInvoker function) throws StorageException
  {
    String name = function == null ? null : function.getName();
    if (name == null || name.trim().length() == 0) {
      throw new StorageException("FunctionRegistry", "A function needs a name to be registered.");
    }
    if (functions.putIfAbsent(name.trim().toUpperCase(), function) != null) {
      throw new StorageException("FunctionRegistry", "The function " + name + " is already registered.");
    }
  }

  public static FunctionInvoker lookup(String name)
  {
    return functions.get(name.toUpperCase());
  }
}
