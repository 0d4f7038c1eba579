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

  /**
   * Set only by the header constructor. Otherwise null.
   */
  private ColumnMeta columnMeta;
  private int type;

  /** An entry whose column belongs to a header; the header is told of the children made under it. */
  public SortEntry(ResultRequest request, String alias, ColumnMeta columnMeta)
  {
    this.request = request;
    this.alias = alias;
    this.columnMeta = columnMeta;
  }

  public ColumnMeta getColumnMeta() { return this.columnMeta; }

  /** A child names the same column under the same header; the list it goes in keeps its place. */
  public SortEntry createChild(int index, NodeList list)
  {
    // The child shares request, alias and column meta. Its type starts at 0, so it is initial.
    return new SortEntry(this.request, this.alias, this.columnMeta);
  }

  public void setType(int type) { this.type = type; }

  /** An entry is in its initial state until it is given a type other than 0. */
  public boolean isInitial() { return this.type == 0; }

  private Object primaryValue;
  private Request descriptor;

  /** An entry of a sort: the key a row sorts by, and the row, whose ordinal breaks ties. */
  public SortEntry(Object primaryValue, Request descriptor)
  {
    // A sort entry names no column, so getRequest and getAlias give null.
    this.request = null;
    this.alias = null;
    this.primaryValue = primaryValue;
    this.descriptor = descriptor;
  }

  public Object getPrimaryValue() { return this.primaryValue; }
  public Request getDescriptor() { return this.descriptor; }

  /** The key is null, and nulls come first. */
  public boolean isNullKey()
  {
    // A SortKey whose value is null counts only when its nulls come first.
    return this.primaryValue == null || (this.primaryValue instanceof SortKey && ((SortKey)this.primaryValue).isNull());
  }
}
