package FenraRel;

/**
 * Registers STRING_AGG; evaluate always returns null.
 */
class StringAggFunction
        extends FunctionDefinition {

    @Override
    public Object evaluate(ExecContext execContext, Object args[])
            throws Exception {
        return null;
    }

    public StringAggFunction(boolean isBuiltIn) {
        super("STRING_AGG", 12, isBuiltIn);
    }
}
