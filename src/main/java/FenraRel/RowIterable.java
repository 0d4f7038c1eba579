package FenraRel;

/**
 * Rows that can be counted.
 */
public interface RowIterable
{
  int getRowCount();

  /**
   * The same number as getRowCount(); implementations supply only that one.
   */
  default int count() throws Exception
  {
    return getRowCount();
  }
}
