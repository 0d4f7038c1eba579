package FenraRel;

/**
 * An action run on a command: it reads the command's inputs and sets its outputs.
 */
public interface ActionHandler
{
  String getName();

  /**
   * Failures are thrown as StorageException; results go into the command's outputs.
   */
  void execute(ActionCommand command) throws StorageException;
}
