package FenraRel;

import java.util.List;

/**
 * A call of a function in a statement: its arguments are evaluated on the row and given to the
 * built-in definition of that name, or else to the function a client registered under it.
 */
public class FunctionExpression extends ExpressionNode
{
  private final ParsedStatement statement;
  private final String name;
  private final List<SqlExpression> arguments;

  public FunctionExpression(ParsedStatement statement, String name, List<SqlExpression> arguments)
  {
    this.statement = statement;
    this.name = name;
    this.arguments = arguments;
  }

  public String getName() { return this.name; }
  public ParsedStatement getStatement() { return this.statement; }
  public int getArgumentCount() { return this.arguments.size(); }
  public SqlExpression getArgument(int index) { return this.arguments.get(index); }

  /** An unknown function, or a call with the wrong number of arguments, is an error that names it. */
  public static void check(String name, int argumentCount) throws StorageException
  {
    FunctionDefinition definition = FunctionRegistry.getDefinition(name);
    // A name is known when it is built in or registered by a client.
    if (definition == null && FunctionRegistry.lookup(name) == null) {
      throw new StorageException("Parser", "Unknown function: " + name + ".");
    }
    // The array holds only nulls: at parse time only the argument count is known.
    if (definition instanceof ScalarFunction) {
      ((ScalarFunction)definition).checkArguments(new Object[argumentCount]);
    }
  }

  @Override
  public Object evaluate(EvalContext context, RowCursor row) throws Exception
  {
    // Every argument is evaluated, in order, before the function is looked up, even if the name
    // turns out unknown.
    Object[] values = new Object[this.arguments.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = this.arguments.get(i).evaluate(context, row);
    }
    // A built-in wins over a client function of the same name.
    FunctionDefinition definition = FunctionRegistry.getDefinition(this.name);
    if (definition != null) {
      return definition.evaluate(context, values);
    }
    FunctionInvoker invoker = FunctionRegistry.lookup(this.name);
    if (invoker == null) {
      throw new StorageException("Query", "Unknown function: " + this.name + ".");
    }
    // A client function gets the statement as its target.
    return invoker.call(this.statement, values);
  }

  /** The definition's result kind; a definition that answers -99 has its first argument's. */
  @Override
  public DataType getResultType(EvalContext context) throws Exception
  {
    FunctionDefinition definition = FunctionRegistry.getDefinition(this.name);
    if (definition != null && definition.getReturnType() != -99) {
      return new DataType(definition.getReturnType(), 0);
    }
    // Client functions also take their first argument's kind; with no arguments there is none, so
    // null.
    return this.arguments.isEmpty() ? null : this.arguments.get(0).getResultType(context);
  }

  @Override
  public boolean isDeterministic() throws Exception
  {
    // Only the arguments decide: with no arguments, or all of them deterministic, the call counts
    // as deterministic.
    for (SqlExpression argument : this.arguments) {
      if (!argument.isDeterministic()) {
        return false;
      }
    }
    return true;
  }
}
