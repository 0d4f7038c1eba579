package FenraRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The source that a query's work is pushed to, with the items of each clause it has taken. The
 * client's sort of held rows is one: it keys rows on one value (SortedPropertyMap), so it takes one
 * ORDER BY item.
 */
public class PushdownContext
{
  /**
   * One list per clause, created on first ask by getItems.
   */
  private final Hashtable<ClauseType, List> items = new Hashtable<ClauseType, List>();
  private final QueryNode source;

  public PushdownContext()
  {
    this(null);
  }

  public PushdownContext(QueryNode source)
  {
    this.source = source;
  }

  public List getItems(ClauseType clause)
  {
    // The new empty list is stored before it is returned, so items added to the returned list stay
    // recorded for that clause.
    if (!this.items.containsKey(clause)) {
      this.items.put(clause, new ArrayList());
    }
    return this.items.get(clause);
  }

  public QueryNode getSource() { return this.source; }

  /** What a table of the query stands for at the source; a plain table stands for itself. */
  public Object lookup(TableRef table)
  {
    return table;
  }

  /** Whether the source takes one more ORDER BY item. */
  public boolean allowsAdd(boolean add)
  {
    // False whenever add is false. Otherwise true only while no OrderBy item is recorded: after
    // one item the size is 1 and every later item is refused.
    return add && getItems(ClauseType.OrderBy).size() < 1;
  }
}
