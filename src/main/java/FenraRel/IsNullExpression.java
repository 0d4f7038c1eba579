/*
 * Evaluates ISNULL through the base function evaluation, then converts any non-null result to the
 * SQL type and scale of the first argument.
 */
package FenraRel;

import java.util.List;

public final class IsNullExpression extends FunctionExpression {
    /**
     * The first argument's result type, computed on first use and then reused by every later call.
     */
    private DataType cachedBinding;

    public IsNullExpression(ParsedStatement statement, List<SqlExpression> operands) {
        super(statement, "ISNULL", operands);
    }

    @Override
    public Object evaluate(EvalContext context, RowCursor row) throws Exception {
        Object value = super.evaluate(context, row);
        // A null result is passed through without conversion.
        if (value == null) {
            return null;
        }
        DataType binding = getResultType(context);
        return context.getConverter().convert(value, binding.sqlType, binding.scale, null);
    }

    @Override
    public DataType getResultType(EvalContext context) throws Exception {
        if (this.cachedBinding == null) {
            this.cachedBinding = getArgument(0).getResultType(context);
        }
        return this.cachedBinding;
    }
}
