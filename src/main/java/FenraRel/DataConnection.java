package FenraRel;

/**
 * The connection as functions see it: where table metadata comes from, as ExecutionContext.
 */
public interface DataConnection extends ExecutionContext
{
}
