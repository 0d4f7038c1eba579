package FenraRel;

/**
 * An argument given by name (name => value): the value is its expression's.
 */
public class NamedArgument extends Expression
{
  private final String name;
  private final Expression value;

  public NamedArgument(String name, Expression value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName() { return this.name; }

  @Override
  public Object evaluate(EvalContext context, RowCursor row) throws Exception
  {
    // The name plays no part in evaluation; the result is the value expression's alone.
    return this.value.evaluate(context, row);
  }
}
