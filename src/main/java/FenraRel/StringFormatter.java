package FenraRel;

/**
 * A script formatter of string values: it pads a value by its parameters.
 */
public interface StringFormatter
{
  /**
   * Implementations report a bad value or parameter as the checked StorageException.
   */
  String pad(String value, String[] params) throws StorageException;
}
