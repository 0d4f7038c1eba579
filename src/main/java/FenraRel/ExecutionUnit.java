package FenraRel;

/**
 * One unit of a statement's execution, that a cursor is made for.
 */
public interface ExecutionUnit
{
}
