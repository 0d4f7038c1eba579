package FenraRel;

import java.util.ArrayList;

/**
 * The batch of rows a row source has fetched.
 */
public class RowSet
{
  /**
   * Rows are kept in the order they were added. RowSource clears the set at every fetch.
   */
  private final ArrayList<RowValue> rows = new ArrayList<RowValue>();

  public int size() { return this.rows.size(); }
  public RowValue getRow(int index) { return this.rows.get(index); }
  public void add(RowValue row) { this.rows.add(row); }
  public void clear() { this.rows.clear(); }
}
