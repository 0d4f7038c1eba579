package FenraRel;

/**
 * Anything that gives a value for the current row of a reader.
 */
public abstract class Expression
{
  public abstract Object evaluate(EvalContext context, RowCursor row) throws Exception;

  /** The type of the value, where the expression knows it. */
  public TypeInfo getMetadata(EvalContext context) throws Exception
  {
    return null;
  }

  public boolean isDeterministic() throws Exception
  {
    return true;
  }

  /** Adds the columns the expression reads. */
  public void collectColumns(java.util.List<ColumnReference> into)
  {
  }
}
