package FenraRel;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call whose work compute does: the arguments' values go in argumentValues, and the
 * function a client registered under the name is the invoker, called on the statement.
 */
public class FunctionBase extends FunctionExpression
{
  protected final Object[] argumentValues;

  public FunctionBase(ParsedStatement statement, String name, List<Argument> arguments)
  {
    super(statement, name, new ArrayList<SqlExpression>(arguments));
    // One slot per argument, sized once here; the array is final and its length never changes.
    this.argumentValues = new Object[arguments.size()];
  }

  @Override
  public Argument getArgument(int index)
  {
    // The cast holds because the constructor only takes a list of Argument.
    return (Argument)super.getArgument(index);
  }

  @Override
  public Object evaluate(EvalContext context, RowCursor row) throws Exception
  {
    // evaluate goes through compute, so a subclass that overrides compute changes what the call
    // gives.
    return compute(context, row);
  }

  public Object compute(EvalContext context, RowCursor row) throws Exception
  {
    return super.evaluate(context, row);
  }

  protected FunctionInvoker getInvoker(EvalContext context) throws StorageException
  {
    // An unregistered name is an error here, never a null invoker.
    FunctionInvoker invoker = FunctionRegistry.lookup(getName());
    if (invoker == null) {
      throw new StorageException("Query", "Unknown function: " + getName() + ".");
    }
    return invoker;
  }

  protected Object getTarget(EvalContext context)
  {
    // The statement, the same target FunctionExpression gives a client function.
    return getStatement();
  }
}
