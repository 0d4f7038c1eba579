package FenraRel;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * A list kept in the order its subclass's compare gives, whose items each have a key.
 */
public abstract class KeyedSortedList implements Comparator<Object>
{
  protected Vector<Object> items;

  protected KeyedSortedList(Object[] initial)
  {
    // The Vector copies the array, so sorting leaves the caller's array in its order.
    this.items = new Vector<Object>(Arrays.asList(initial));
    // This calls the subclass's compare before its own fields are set, so compare must not depend
    // on them.
    Collections.sort(this.items, this);
  }

  protected abstract String getKey(Object e);

  public abstract int compare(Object o1, Object o2);
}
