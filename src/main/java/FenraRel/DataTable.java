package FenraRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Rows of named text values read from an aggregate input, walked once with next(); columns are
 * found by lower-case name.
 */
public class DataTable
{
  private final List<String> columns = new ArrayList<String>();
  private final List<Hashtable<String, String>> rows = new ArrayList<Hashtable<String, String>>();
  /**
   * Starts before the first row, so next() must be called before getString.
   */
  private int row = -1;

  /** Adds a row; a value of a column not seen before adds the column. */
  public void addRow(Hashtable<String, String> values)
  {
    Hashtable<String, String> r = new Hashtable<String, String>();
    for (String name : values.keySet()) {
      // Names are folded to lower case; keys of one row differing only in case share one slot, and
      // which value stays depends on Hashtable order.
      if (!this.columns.contains(name.toLowerCase())) {
        this.columns.add(name.toLowerCase());
      }
      r.put(name.toLowerCase(), values.get(name));
    }
    this.rows.add(r);
  }

  public int getRowCount() { return this.rows.size(); }

  /** The column's index, or -1 when no row has it. */
  public int getColumnIndex(String name)
  {
    return this.columns.indexOf(name.toLowerCase());
  }

  public boolean next()
  {
    return ++this.row < this.rows.size();
  }

  public boolean hasValue(int column)
  {
    return !ConfigUtils.isEmpty(getString(column));
  }

  public String getString(int column)
  {
    // A negative index gives null, as does a row without that column.
    return column < 0 ? null : this.rows.get(this.row).get(this.columns.get(column));
  }
}
