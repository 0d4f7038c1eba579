package FenraRel;

/**
 * The position of a fetcher in its statement: the request it serves.
 */
public class QueryCursor
{
  private final QueryRequest request;

  public QueryCursor(StatementContext context)
  {
    // The request is built once, from the statement the context holds when the cursor is made.
    this.request = new QueryRequest(context.getStatement());
  }

  public QueryRequest getRequest() { return this.request; }
}
