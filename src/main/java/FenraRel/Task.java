package FenraRel;

/**
 * An operation of the service that a script runs: it reads its inputs from the config and writes
 * its rows to the output.
 */
public interface Task
{
  /**
   * Rows go to output, and failures are reported as StorageException.
   */
  void execute(TaskContext context, TaskConfig config, TaskOutput output) throws StorageException;
}
