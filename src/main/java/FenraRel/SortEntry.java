package FenraRel;

/**
 * A column named in a statement, by the result request of its table and the column's name.
 */
public class SortEntry
{
  private final ResultRequest request;
  private final String alias;

  public SortEntry(ResultRequest request, String alias)
  {
    this.request = request;
    this.alias = alias;
  }

  public ResultRequest getRequest() { return this.request; }
  public String getAlias() { return this.alias; }
}
