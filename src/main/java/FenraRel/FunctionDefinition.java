package FenraRel;

/**
 * A built-in SQL function: its name, the java.sql.Types kind of its result (-99: the kind of its
 * first argument) and whether it works on the whole set of a group's rows (an aggregate).
 */
public abstract class FunctionDefinition
{
  private final String name;
  private final int returnType;
  /**
   * True for aggregates, which work on a group's rows rather than one row's values.
   */
  private final boolean wholeSet;

  protected FunctionDefinition(String name, int returnType, boolean wholeSet)
  {
    this.name = name;
    this.returnType = returnType;
    this.wholeSet = wholeSet;
  }

  public String getName() { return this.name; }
  public int getReturnType() { return this.returnType; }
  public boolean isWholeSet() { return this.wholeSet; }

  /**
   * args holds the evaluated arguments in call order.
   */
  public abstract Object evaluate(ExecContext context, Object[] args) throws Exception;
}
