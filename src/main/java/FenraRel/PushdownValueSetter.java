package FenraRel;

/**
 * Writes the value of one column of a row.
 */
public interface PushdownValueSetter
{
  /**
   * Request's setter writes the value into its row's values array at the setter's index.
   */
  void setValue(Object value);
}
