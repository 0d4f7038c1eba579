/*
 * Walks a statement to learn whether any result request names a table that TableMatcher accepts,
 * then wraps the built node together with the inner node and two flags. The flags record whether a
 * match was found and whether no request was visited at all. Column elements return true and most
 * other element kinds return false, while a FROM element hands its target straight to the request
 * visit.
 */
package FenraRel;

class JobMatchingVisitor extends QueryVisitor {
    QueryNode inner;
    private boolean matched;
    private boolean noRequestVisited = true;

    JobMatchingVisitor(QueryNode inner) {
        this.inner = inner;
    }

    @Override
    public QueryNode build(Statement node) throws Exception {
        QueryNode result = super.build(node);
        // The flags are read only after super.build returns, so they hold whatever the walk set
        // during that build.
        return new MatchedQueryNode(this.inner, result, this.matched, this.noRequestVisited);
    }

    @Override
    protected boolean visit(QueryElement clause, ElementLocation locator) {
        return clause instanceof ColumnElement;
    }

    @Override
    protected boolean visit(ResultRequest request) {
        this.noRequestVisited = false;
        // A null request still clears noRequestVisited but never counts as a match.
        boolean match = request != null && TableMatcher.matches(request.getCatalog(), request.getSchema(), request.getTable());
        // matched is only set, never cleared, so one matching request is enough even if later ones
        // fail.
        if (match) {
            this.matched = true;
        }

        return match;
    }

    @Override
    protected boolean visit(SelectElement unit, ElementLocation locator) {
        return false;
    }

    @Override
    protected boolean visitGrouping(SelectElement unit) {
        return false;
    }

    @Override
    protected boolean visitOrdering(SelectElement unit) {
        return false;
    }

    @Override
    protected boolean visitOrdering(SelectElement unit, ElementLocation locator) {
        return false;
    }

    @Override
    protected boolean visit(ExpressionElement item, ElementLocation locator) {
        return false;
    }

    @Override
    protected boolean visit(FromElement clause, ElementLocation locator) {
        // The target goes to visit(ResultRequest) directly, so a FROM target is matched even
        // though this clause returns false.
        this.visit(clause.getTarget());
        return false;
    }

    @Override
    protected boolean visit(SubqueryElement clause, ElementLocation locator) {
        return false;
    }

    @Override
    protected boolean visit(TableElement node) {
        return false;
    }
}
