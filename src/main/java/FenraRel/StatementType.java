package FenraRel;

/**
 * The kinds of SQL statement the driver runs.
 */
public enum StatementType
{
  /**
   * Appending a constant keeps the ordinals of those already here.
   */
  SELECT, INSERT, UPDATE, DELETE, EXECUTE
}
