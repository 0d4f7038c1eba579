package FenraRel;

/**
 * Returns the code of the leftmost character of a string.
 */
public class AsciiFunction
        extends ScalarFunction {

    //#region AsciiFunction - evaluation
    @Override
    public Object invoke(
            ExecContext execContext,
            Object args[])
            throws Exception {

        // A null argument gives null rather than a code.
        checkArguments(args);
        if (isNull(args[0])) return null;

        // Converts the argument to a string, passing "\0" to the conversion.
        String text = StringOps.asString(args[0], "\0");
        if (text.length() > 0) {
            char data = text.charAt(0);
            // Returns the UTF-16 code unit, which can exceed 127 for non-ASCII text.
            return (int) data;
        } else {
            // An empty string yields zero rather than null.
            return 0;
        }
    }

    public AsciiFunction() {
        super("ASCII", java.sql.Types.INTEGER, 1, 1);
    }
    //#endregion
}
