package FenraRel;

/**
 * Gives the cursor of a unit of execution, and tells whether its statement asks for the columns
 * only.
 */
public interface CursorProvider
{
  Cursor createCursor(ExecutionUnit unit) throws Exception;

  /**
   * True when no row is to be read, only the columns.
   */
  boolean isSchemaOnly();
}
