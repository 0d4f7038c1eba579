package FenraRel;

/**
 * One source of a query's rows: a table by catalog, schema and name, or a lone expression (a
 * SELECT without FROM), with the join that links it to the next source.
 */
public class ResultRequest
{
  private final String catalog;
  private final String schema;
  private final String table;
  private final Expression expression;
  private final boolean selectAll;

  public ResultRequest(String catalog, String schema, String table, Expression expression, boolean selectAll)
  {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.expression = expression;
    this.selectAll = selectAll;
  }

  public String getCatalog() { return this.catalog; }
  public String getSchema() { return this.schema; }
  public String getTable() { return this.table; }
  public Expression getExpression() { return this.expression; }
  public boolean isSelectAll() { return this.selectAll; }
  /**
   * A new JoinSpec each call, always of type NONE.
   */
  public JoinSpec getJoinSpec() { return new JoinSpec(JoinType.NONE); }
  /**
   * The target names schema and table only, without the catalog.
   */
  public TargetInfo getTargetInfo() { return new TargetInfo(this.schema, this.table); }

  /** A request for the result of a pushed-down node, by its alias and name. */
  public static Builder newBuilder(String alias)
  {
    return new Builder(alias);
  }

  /** A request for a table by catalog, schema and name. */
  public static Builder create(String catalog, String schema, String table)
  {
    // The builder has no alias; the catalog and schema are set after the name.
    Builder builder = new Builder(null).withName(table);
    builder.catalog = catalog;
    builder.schema = schema;
    return builder;
  }

  public static class Builder
  {
    private final String alias;
    private PushdownResult node;
    private String name;
    private String catalog;
    private String schema;

    Builder(String alias)
    {
      this.alias = alias;
    }

    public Builder withNode(PushdownResult node)
    {
      this.node = node;
      return this;
    }

    public Builder withName(String name)
    {
      this.name = name;
      return this;
    }

    /**
     * The request carries the builder's name, catalog and schema, with no expression and selectAll
     * false.
     */
    public ResultRequest build()
    {
      return new ResultRequest(this.catalog, this.schema, this.name, null, false);
    }
  }
  private String content;

  /** An aggregate input given as text (XML or JSON): a request whose content is that text. */
  public static ResultRequest parse(String aggregate)
  {
    // A null aggregate fails here with a NullPointerException from trim(). Only requests made here
    // have content; elsewhere getContent() is null.
    ResultRequest request = new ResultRequest(null, null, null, null, false);
    request.content = aggregate.trim();
    return request;
  }

  public String getContent() { return this.content; }
}
