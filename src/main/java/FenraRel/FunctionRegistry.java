/*
 * Keeps two static tables shared by every connection. The built-in definitions are filled once
 * when the class loads, and client functions are added through register. FunctionExpression asks
 * getDefinition first and falls back to lookup, and both lookups upper-case the name they are
 * given.
 */
package FenraRel;

import java.util.Hashtable;

/**
 * The functions registered for every connection, by upper-cased name.
 */
public class FunctionRegistry
{
  private static final Hashtable<String, FunctionInvoker> functions = new Hashtable<String, FunctionInvoker>();
  private static final Hashtable<String, FunctionDefinition> builtIns = new Hashtable<String, FunctionDefinition>();

  static {
    add(new AsciiFunction());
    add(new ScopeIdentityFunction());
    // ISNULL returns its second argument when the first counts as null, and otherwise the first.
    // Its return type of -99 gives it the kind of its first argument.
    add(new ScalarFunction("ISNULL", -99, 2, 2) {
      @Override
      public Object invoke(ExecContext context, Object[] args) throws Exception
      {
        checkArguments(args);
        return isNull(args[0]) ? args[1] : args[0];
      }
    });
    add(new AverageDefinition(true));
    add(new StringAggFunction(true));
    add(new AggregateDefinition("COUNT", java.sql.Types.INTEGER));
    add(new AggregateDefinition("MIN", -99));
    add(new AggregateDefinition("MAX", -99));
  }

  private static void add(FunctionDefinition definition)
  {
    builtIns.put(definition.getName(), definition);
  }

  /** The built-in function of that name, or null. */
  public static FunctionDefinition getDefinition(String name)
  {
    return builtIns.get(name.toUpperCase());
  }

  /** The aggregates whose work is all in their AggregateOperation. */
  private static class AggregateDefinition extends FunctionDefinition
  {
    AggregateDefinition(String name, int returnType)
    {
      super(name, returnType, true);
    }

    @Override
    public Object evaluate(ExecContext context, Object[] args)
    {
      return null;
    }
  }

  public static void register(FunctionInvoker function) throws StorageException
  {
    String name = function == null ? null : function.getName();
    if (name == null || name.trim().length() == 0) {
      throw new StorageException("FunctionRegistry", "A function needs a name to be registered.");
    }
    // putIfAbsent checks and inserts in one step, so for two registrations under the same trimmed,
    // upper-cased name, such as "myFn" and " MYFN ", the first is kept and the second fails.
    if (functions.putIfAbsent(name.trim().toUpperCase(), function) != null) {
      throw new StorageException("FunctionRegistry", "The function " + name + " is already registered.");
    }
  }

  public static FunctionInvoker lookup(String name)
  {
    // Here the name is upper-cased but not trimmed, unlike in register.
    return functions.get(name.toUpperCase());
  }
}
