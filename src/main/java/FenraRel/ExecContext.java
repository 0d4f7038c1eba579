package FenraRel;

/**
 * The context a function definition is called in: the EvalContext of the expression calling it.
 */
public interface ExecContext
{
  /** The connection the statement runs on. */
  DataConnection getConnection();
}
