package FenraRel;

/**
 * Where a statement's execution stands when a listener is told of a cell.
 */
public interface ExecutionState
{
}
