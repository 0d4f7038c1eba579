package FenraRel;

import java.util.List;

/**
 * The parenthesised list of values on the right of IN: its value is the array of their values,
 * as the IN and NOT IN operators of ComparisonEvaluator take it.
 */
public class ValueList extends ExpressionNode
{
  private final List<Expression> items;

  public ValueList(List<Expression> items)
  {
    this.items = items;
  }

  @Override
  public Object evaluate(EvalContext context, RowCursor row) throws Exception
  {
    // Items are evaluated in order against the same row; an empty list gives an empty array.
    Object[] values = new Object[this.items.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = this.items.get(i).evaluate(context, row);
    }
    return values;
  }
}
