package FenraRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows held in the order of their keys; rows with equal keys stay in the order they came in.
 */
public class KeyedBuffer<K, V extends Request>
{
  private final SortedPropertyMap entries = new SortedPropertyMap();

  public KeyedBuffer(StatementContext context)
  {
  }

  public void put(K key, V row)
  {
    SortEntry entry = new SortEntry(key, row);
    // The entry is both key and value of the map.
    this.entries.put(entry, entry);
  }

  public List<V> values()
  {
    // A new list on each call, so clear does not empty a list already returned.
    List<V> rows = new ArrayList<V>();
    for (SortEntry entry : this.entries.keySet()) {
      rows.add((V)entry.getDescriptor());
    }
    return rows;
  }

  public void clear()
  {
    this.entries.clear();
  }
}
