package FenraRel;

import java.util.List;

public class StatementExecutor extends ExecutorBase {
    /** The current query */
    private QueryRequest request;

    /** The query result */
    private RowSource result;

    /** The result factory */
    private RowSourceFactory factory;

    /** Return the result or null if not executed */
    public RowSource getResult() {
        return result;
    }

    /** Constructor */
    StatementExecutor(StatementContext context,
                             RowSourceFactory factory, QueryRequest request) {
        super(context);
        this.factory = factory;
        this.request = request;
    }

    /**
     * Execute a plan against a cursor and return the produced row set.
     *
     * @param  fetcher the cursor for Execute
     * @return the produced row set
     */
    private RowSource executePlan(Fetcher<StatementContext> fetcher)
        throws Exception {
        // Create results
        result = buildResult(fetcher);
        // Bind the request to the results
        result.bind(request, 0, null);
        // Return new row set
        return result;
    }

    /**
     * Apply column information at top level result.
     */
    private void applyColumnInfo(RowSource result,
                                        Fetcher<StatementContext> fetcher)
        throws Exception {
        // A scalar target always has one column; otherwise the precision of the projection plan is
        // used.
        int columnCount = (QueryUtils.isScalar(request.getTarget().getExpression())) ?
            1 : getPrecision(fetcher);
        int summaryFlag = getScale(fetcher);
        TargetInfo targetInfo = request.getTarget().getTargetInfo();
        result.setColumnInfo(columnCount, summaryFlag,
            targetInfo.getOwner(), targetInfo.getName());
    }

    /*
     * Build a row source chain for a fetcher.
     *
     * @param  fetcher the fetcher for which the chain is requested
     * @return the top of the produced chain
     */
    protected RowSource buildResult(Fetcher<StatementContext> fetcher)
        throws Exception {
        // The first result request becomes the top of the chain and is not joined.
        List resultInfos = request.getResultInfos(0);
        ResultRequest top = (ResultRequest)resultInfos.get(0);
        JoinSpec lastType = top.getJoinSpec();
        // Create a top level row source
        RowSource chainTop = createSubPlan(fetcher.getPlan(),
            fetcher.getContext(), top, JoinType.NONE);
        RowSource chainEnd = chainTop;
        // Chain the remaining results, each joined by the previous one's join type
        for(int i = 1; i < resultInfos.size(); i++) {
            JoinType joinType = lastType.getJoinType();
            ResultRequest current =
                (ResultRequest)resultInfos.get(i);
            RowSource nextNode = createSubPlan(fetcher.getPlan(),
                fetcher.getContext(), current, joinType);
            chainEnd.setNext(nextNode);
            chainEnd = nextNode;
            lastType = current.getJoinSpec();
        }
        // Apply column information to the top of the chain
        applyColumnInfo(chainTop, fetcher);
        return chainTop;
    }

    /** Extract various values from the fetcher */
    protected int getPrecision(Fetcher<StatementContext> fetcher) {
        // Assumes the fetcher's plan is a ProjectionPlan; any other plan throws
        // ClassCastException.
        return ((ProjectionPlan)fetcher.getPlan()).getPrecision();
    }

    /** Extract various values from the fetcher */
    protected int getScale(Fetcher<StatementContext> fetcher) {
        return ((ProjectionPlan)fetcher.getPlan()).getScale();
    }

    /**
     * Create a row source sub plan.
     *
     * @param  node      sub query node
     * @param  context   the execution context
     * @param  current   the result request
     * @param  joinType  the join being used
     * @return the produced row source
     */
    private RowSource createSubPlan(
        PlanNode node, StatementContext context,
        ResultRequest current, JoinType joinType)
            throws Exception {
        return factory.create(node, context, current, joinType);
    }

    protected RowSource executeFetch(Fetcher<StatementContext> fetcher,
        StatementContext context) throws Exception {
        return executePlan(fetcher);
    }

    /**
     * Direct execution makes no result here and returns null.
     */
    protected RowSource executeDirect(DirectFetcher<StatementContext> fetcher,
        StatementContext context) throws Exception {
        return null;
    }

    protected void onStart(StatementContext context) {
    }

    @Override
    protected void start(Object context) {
        onStart((StatementContext)context);
    }

    @Override
    protected Object run(Fetcher fetcher,
        Object context) throws Exception {
        return executeFetch(fetcher,
            (StatementContext)context);
    }

    @Override
    protected Object runDirect(
        DirectFetcher fetcher, Object context)
            throws Exception {
        return executeDirect(fetcher,
            (StatementContext)context);
    }
}
