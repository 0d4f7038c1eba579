package FenraRel;

import java.util.ArrayList;

/**
 * A list of a statement's items (ORDER BY items, expressions, filters).
 */
public class ItemList<T> extends ArrayList<T>
{
  /**
   * Always removes by position, even when T is Integer.
   */
  public void removeAt(int index)
  {
    remove(index);
  }
}
