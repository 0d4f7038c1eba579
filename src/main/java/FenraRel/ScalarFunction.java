package FenraRel;

/**
 * A function of one row's values that takes from minArgs to maxArgs arguments; invoke is its
 * evaluate under a second name.
 */
public abstract class ScalarFunction extends FunctionDefinition
{
  private final int minArgs;
  private final int maxArgs;

  protected ScalarFunction(String name, int returnType, int minArgs, int maxArgs)
  {
    super(name, returnType, false);
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  @Override
  public Object evaluate(ExecContext context, Object[] args) throws Exception
  {
    // Subclasses override invoke, since the evaluate path only reaches it.
    return invoke(context, args);
  }

  public Object invoke(ExecContext context, Object[] args) throws Exception
  {
    return null;
  }

  /** A call with fewer or more arguments than the function takes is an error that names it. */
  public void checkArguments(Object[] args) throws StorageException
  {
    // A null argument array counts as zero arguments.
    int count = args == null ? 0 : args.length;
    if (count < this.minArgs || count > this.maxArgs) {
      // Examples: "takes 2 argument(s)" when min equals max, "takes 1 to 3 argument(s)" otherwise.
      String expected = this.minArgs == this.maxArgs ? String.valueOf(this.minArgs) : this.minArgs + " to " + this.maxArgs;
      throw new StorageException(getName(), "The function " + getName() + " takes " + expected + " argument(s), not " + count + ".");
    }
  }

  public boolean isNull(Object value)
  {
    return value == null;
  }
}
