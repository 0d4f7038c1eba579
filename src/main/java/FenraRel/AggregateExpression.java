package FenraRel;

import java.sql.Types;
import java.util.List;

/**
 * A call of an aggregate (COUNT, AVG, MIN, MAX, STRING_AGG) in a statement. The client computes it
 * for each group into a column it adds to the group's row, named after the aggregate's place in
 * the statement; evaluating the call reads that column.
 */
public class AggregateExpression extends ExpressionNode
{
  private final FunctionDefinition definition;
  private final List<Expression> arguments;
  private final ColumnReference column;

  public AggregateExpression(FunctionDefinition definition, List<Expression> arguments, int index)
  {
    this.definition = definition;
    this.arguments = arguments;
    // The name follows the aggregate's place: index 2 gives _AGGREGATE_2_, the column the client
    // fills for each group.
    this.column = new ColumnReference(null, "_AGGREGATE_" + index + "_");
  }

  public FunctionDefinition getDefinition() { return this.definition; }
  public List<Expression> getArguments() { return this.arguments; }
  public String getColumnName() { return this.column.getColumnName(); }

  /** COUNT(*): rows are counted, not values. */
  public boolean isCountAll() { return this.arguments.isEmpty(); }

  /** STRING_AGG takes a value and a separator, the others a value (COUNT also *). */
  public static void checkArguments(String name, int count, boolean allColumns) throws StorageException
  {
    // Example: COUNT(a, b) gives count 2, expected 1, and fails; STRING_AGG needs exactly 2.
    int expected = name.equals("STRING_AGG") ? 2 : 1;
    // With *, only COUNT passes and count is not checked.
    if (allColumns ? !name.equals("COUNT") : count != expected) {
      throw new StorageException(name, "The function " + name + " takes " + expected + " argument(s), not " + (allColumns ? "*" : String.valueOf(count)) + ".");
    }
  }

  @Override
  public Object evaluate(EvalContext context, RowCursor row) throws Exception
  {
    // Reads the column computed for the group; the arguments are not evaluated here.
    return this.column.evaluate(context, row);
  }

  /**
   * The definition's kind; of those that answer -99, MIN and MAX have their argument's kind and AVG,
   * whose definition gives doubles, DOUBLE.
   */
  @Override
  public DataType getResultType(EvalContext context) throws Exception
  {
    // -99 marks a definition whose result kind depends on its argument.
    if (this.definition.getReturnType() != -99) {
      return new DataType(this.definition.getReturnType(), 0);
    }
    // Assumes at least one argument when the definition answers -99.
    return this.definition instanceof AverageDefinition ? new DataType(Types.DOUBLE, 0) : this.arguments.get(0).getResultType(context);
  }
}
