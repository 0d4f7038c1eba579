/*
 * A function call that, when its first argument is named, keeps a script parser session in the
 * evaluation context under that name. It passes the session's parser as the first value to the
 * invoked function. The session is built and loaded from the argument's text only the first time,
 * and later calls reuse the stored one. Calls whose first argument is not named are computed by
 * the base class.
 */
package FenraRel;

import java.util.List;

public final class CacheFunction extends FunctionBase {

    public CacheFunction(ParsedStatement statement, String functionName, List<Argument> args) {
        super(statement, functionName, args);
    }

    @Override
    public Object compute(EvalContext evalContext, RowCursor rowCursor) throws Exception {

        // With no arguments there is nothing to key the session on, so the result is null.
        if (getArgumentCount() <= 0) {
            return null;
        }

        Argument firstArgument = getArgument(0);
        if (firstArgument instanceof NamedArgument) {

            // the parser session is cached in the context under the argument's name
            String name = ((NamedArgument) firstArgument).getName();
            ParserSession session = (ParserSession) evalContext.getObject(name);
            if (session == null) {
                String scriptText = (String) firstArgument.compute(evalContext, rowCursor);
                // A null or empty script yields null and nothing is stored, so the next call tries
                // again.
                if (ConfigUtils.isNullOrEmpty(scriptText)) {
                    return null;
                }

                session = new ParserSession();
                session.loadSource(scriptText);
                evalContext.putObject(name, session);
            }

            FunctionInvoker invoker = getInvoker(evalContext);
            // The parser takes the first argument's slot; the remaining arguments are computed for
            // the current row.
            argumentValues[0] = session.parser;
            for (int i = 1; i < argumentValues.length; i++) {
                argumentValues[i] = getArgument(i).compute(evalContext, rowCursor);
            }

            return invoker.call(getTarget(evalContext), argumentValues);
        }

        return super.compute(evalContext, rowCursor);
    }

    class ParserSession implements ScriptResource {

        public final ScriptEngine parser;

        public ParserSession() {
            parser = new ScriptEngine(null);
            parser.setEnabled(true);
            parser.config("CacheContent=False");
            parser.config("FireEventsOnBrackets=True");
            parser.config("StringProcessingOptions=1");
        }

        public void loadSource(String sourceCode) {
            parser.setInput(sourceCode);
        }

        @Override
        public void release() throws Exception {
            parser.reset();
        }
    }
}
