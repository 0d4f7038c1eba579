/*
 * Wraps a condition and a value so that the value is evaluated for a row only when the condition
 * counts as true; any other row gets the shared SKIP_VALUE sentinel. The result type comes from
 * the value argument, and the expression is deterministic only when both arguments exist and are
 * deterministic.
 */
package FenraRel;

/**
 * Expression which yields its value only where the condition holds; otherwise it yields SKIP_VALUE.
 */
public final class ConditionalExpression extends ExpressionBase
{
    /**
     * A unique plain object, so a skipped row can only be recognised by an identity check against
     * this field.
     */
    public static final Object SKIP_VALUE = new Object();
    private final Argument condition;
    private final Argument ifTrue;

    public ConditionalExpression(Argument condition, Argument ifTrue)
    {
        this.condition = condition;
        this.ifTrue = ifTrue;
    }

    public Argument getCondition()
    {
        return condition;
    }

    public Argument getIfTrue()
    {
        return ifTrue;
    }

    @Override
    public Object evaluate(EvalContext context, RowCursor row) throws Exception
    {
        Object result = condition.evaluate(context, row);

        if (result instanceof Boolean && (Boolean) result)
            return ifTrue.evaluate(context, row);
        else if (context.getConverter().toBoolean(result, false))
            return ifTrue.evaluate(context, row);
        else
            return SKIP_VALUE;
    }

    @Override
    public DataType getResultType(EvalContext context) throws Exception
    {
        // Only ifTrue sets the type, because skipped rows yield the sentinel rather than a typed
        // value.
        return ifTrue.getResultType(context);
    }

    @Override
    public boolean isDeterministic() throws Exception
    {
        // A missing argument makes the expression count as non-deterministic.
        if (condition != null && ifTrue != null)
            if (condition.isDeterministic() && ifTrue.isDeterministic())
                return true;

        return false;
    }
}
