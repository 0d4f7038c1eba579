package FenraRel;

/**
 * (Package-private) Notifies the consumer of a string pair.
 */
interface StringPairListener
{
  /**
   * Notifies the consumer of a string pair.
   *
   * @param   name                    the name.
   * @param   value                   the value.
   */
  void accept(String name, String value);
}
