/*
 * Registers STRING_AGG as a function returning VARCHAR; the wholeSet flag is passed to the base
 * definition.
 */
package FenraRel;

import java.sql.Types;

class StringAggFunction
        extends FunctionDefinition {

    @Override
    public Object evaluate(ExecContext execContext, Object args[])
            throws Exception {
        return null;
    }

    public StringAggFunction(boolean wholeSet) {
        super("STRING_AGG", Types.VARCHAR, wholeSet);
    }
}
