package FenraRel;

/**
 * (Package-private) Hears, for each editability check of a row, whether the row can be edited and
 * the name of its key.
 */
interface EditListener
{
  /**
   * Called on every check, whether the row turns out editable or not.
   */
  void onEditCheck(boolean editable, String name);
}
