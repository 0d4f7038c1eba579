package FenraRel;

import java.util.Vector;

/**
 * List of strings, such as the pieces of a split text.
 */
class StringList
{
  private final Vector items = new Vector();

  public StringList()
  {
  }

  public void add(String item)
  {
    this.items.add(item);
  }

  public int size()
  {
    return this.items.size();
  }

  public String get(int index)
  {
    // Throws IndexOutOfBounds for an index outside 0 to size()-1.
    return (String) this.items.get(index);
  }

  /** The item at index read as a whole number. */
  public int getInt(int index)
  {
    // Trims first, so " 42 " gives 42; a non-number throws NumberFormatException.
    return Integer.parseInt(get(index).trim());
  }
}
