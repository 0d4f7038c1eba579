package FenraRel;

/**
 * A SELECT in a query's tree: its table, alias and the requests it reads.
 */
public class SelectNode implements QueryNode
{
  private final TableRef table;
  /**
   * Starts empty. It is filled through the list getRequests returns.
   */
  private final ItemList<ResultRequest> requests = new ItemList<ResultRequest>();

  public SelectNode(TableRef table)
  {
    this.table = table;
  }

  public TableRef getTable() { return this.table; }
  /**
   * With no table there is no alias, and this gives null.
   */
  public String getAlias() { return this.table == null ? null : this.table.getAlias(); }
  public ItemList<ResultRequest> getRequests() { return this.requests; }
}
