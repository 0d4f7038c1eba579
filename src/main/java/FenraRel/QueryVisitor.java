package FenraRel;

/**
 * Visits the elements of a statement's query tree, each visit telling whether to go into the
 * element, and builds the statement's node. This engine builds no query tree: a statement is
 * built as the node it is.
 */
public abstract class QueryVisitor
{
  public QueryNode build(Statement node) throws Exception
  {
    // The statement is returned as its own node, with no separate tree built.
    return node;
  }

  protected abstract boolean visit(QueryElement clause, ElementLocation locator);

  protected abstract boolean visit(ResultRequest request);

  protected abstract boolean visit(SelectElement unit, ElementLocation locator);

  protected abstract boolean visitGrouping(SelectElement unit);

  protected abstract boolean visitOrdering(SelectElement unit);

  protected abstract boolean visitOrdering(SelectElement unit, ElementLocation locator);

  protected abstract boolean visit(ExpressionElement item, ElementLocation locator);

  protected abstract boolean visit(FromElement clause, ElementLocation locator);

  protected abstract boolean visit(SubqueryElement clause, ElementLocation locator);

  protected abstract boolean visit(TableElement node);
}
