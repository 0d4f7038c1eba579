/*
 * Runs a compiled statement and walks its rows forward only. open wraps the session in a context,
 * and execute picks a batch or lazy fetcher plus a matching executor depending on whether the root
 * plan is a BatchPlan; the executor's result becomes the row source. next steps through the
 * buffered row set by index and, once past its end, asks the row source for more rows and restarts
 * the index. Values come from the current row and are converted by column type. open or execute
 * must run first, since next reads the stored context.
 */
package FenraRel;

public class ExecCursor implements RowIterable, RowCursor {
    /**
     * Null before open and after close; every method that reads rows without a null check needs an
     * open cursor.
     */
    private RowSource rows;
    private StatementContext context;
    private RowSourceFactory connection;
    /**
     * Index into the current row set; NO_INDEX (-1) means before the first row.
     */
    private int rowIndex = 0;
    private boolean firstFetch = true;
    public static int NO_INDEX = -1;

    ExecCursor(RowSourceFactory connection) {
        this.connection = connection;
    }

    private QueryCursor newCursor() {
        return new QueryCursor(context);
    }

    private StatementExecutor createExecutor(QueryRequest plan,
                                             boolean isBatch) throws Exception {
        return isBatch ? new BatchStatementExecutor(context, connection, plan) :
        	new StatementExecutor(context, connection, plan);
    }

    private LazyFetcher createLazyFetcher(StatementContext ctx, PlanNode resultPlan) {
        return new LazyFetcher(ctx, connection, resultPlan, null);
    }

    private BatchFetcher createBatchFetcher(StatementContext ctx, PlanNode resultPlan) {
        return new BatchFetcher(ctx, connection, resultPlan, null);
    }

    /**
     * Reads column columnIndex of the row at rowIndex in the row set currently held, or null when
     * no row source is open.
     */
    private Object readValue(int columnIndex) throws Exception {
        return (rows == null) ? null :
            rows.getRowSet().getRow(rowIndex).getColumn(columnIndex).getValue();
    }
    
    private void reset() throws Exception
    {
    }

    /**
     * Safe to call twice, because rows is null after the first call.
     */
    public void close() throws Exception {
        if (rows != null) {
            rows.close(true);
        }
        rows = null;
    }

    /**
     * The position is reset only after execute returns, so a failing execute leaves the old index
     * in place.
     */
    void open(Session session, int fetchSize,
                     FetchInfo fetchInfo) throws Exception {
        SessionContext context = new SessionContext(session, fetchSize,
                                                 fetchInfo);
        rows = execute(context);
        resetPosition();
    }

    /**
     * The context has to be stored before selectFetcher and createExecutor run, because both read
     * it from the field.
     */
    protected RowSource execute(StatementContext c) throws Exception
    {
        this.context = c;
        reset();
        // Open cursor
        QueryCursor cursor = newCursor();
        // Batch plans get a BatchFetcher and all others a LazyFetcher; createExecutor makes the
        // same choice, so fetcher and executor stay paired.
        Fetcher<StatementContext> fetcher = selectFetcher(context);
        fetcher.setCursor(cursor);
        QueryPlan planNode = context.getStatement().getCompiled().getRoot().getPlan();
        // Only parameterized plans copy their parameters into the cursor's request, before the
        // executor is built from that request.
        if (planNode instanceof ParameterizedPlan) {
            cursor.getRequest().setParameters(((ParameterizedPlan)planNode).getParameters());
        }
        // Open lower level fetcher
        StatementExecutor level = createExecutor(cursor.getRequest(),
            planNode instanceof BatchPlan);
        fetcher.setExecutor(level);
        // Returns whatever result the executor holds once the fetcher has it;
        // StatementExecutor.getResult gives null if it has not run.
        return level.getResult();
    }

    private Fetcher<StatementContext> selectFetcher(StatementContext context) {
        QueryPlan resultPlan = context.getStatement().getCompiled().getRoot().getPlan();
        return (resultPlan instanceof BatchPlan) ?
            createBatchFetcher(context, resultPlan) :
            createLazyFetcher(context, resultPlan);
    }

    /**
     * Puts the cursor before the first row and marks the next fetch as the first one; returns
     * false with no change when nothing is open.
     */
    private boolean resetPosition() {
        if (rows == null) {
            return false;
        }
        rowIndex = NO_INDEX;
        firstFetch = true;
        return true;
    }

    static Object convertValue(Object value, int index, int kind,
                                      ColumnInfo[] columns,
                                      ConnectionContext converter) throws Exception {
        if (value == null)
            return null;
        // -99 asks for the value as it is
        if (kind == -99)
            return value;
        // The value is returned unchanged when the requested kind equals the column's type;
        // otherwise the connection converter turns it into that kind using the column's type info.
        return (kind == columns[index].getType()) ? value :
            converter.convert(value, kind, columns[index].getTypeInfo(), null);
    }

    @Override
    public int getRowCount() {
        RowSet rowSet = (rows == null) ?
            null : rows.getRowSet();
        // Counts only rows already buffered, and is 0 when there is no row source or row set.
        return (rowSet == null) ? 0 : rowSet.size();
    }

    /**
     * Sets the index to 0, not -1, because next has already consumed its increment and expects the
     * newly fetched first row to be current.
     */
    private boolean fetchMore() throws Exception {
        rowIndex = NO_INDEX + 1;
        boolean isFirst = firstFetch;
        firstFetch = false;
        return rows.fetch(isFirst);
    }

    @Override
    public boolean next() throws Exception {
        // If tracing is on then print current state
        Tracer tracer = context.getEnvironment().getTracer();
        // Tracing prints the position before it advances, so the first call reports "0 of n".
        if (tracer != null) {
            int rowCount = getRowCount();
            SessionContext.trace("ExecRS.Cursor: " +
                (rowIndex + 1) + " of " + rowCount, tracer);
        }
        // Advance cursor
        if (rows == null) {
            return false;
        }
        int rowCount = rows.getRowSet().size();
        rowIndex = rowIndex + 1;
        // With 3 buffered rows, next moves rowIndex from -1 to 0, 1 and 2 and returns true; the
        // fourth call makes it 3, which is not below 3, so fetchMore loads the next batch.
        return (rowIndex < rowCount) ? true : fetchMore();
    }

    @Override
    public boolean isScrollable() throws Exception {
        return false;
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return rows.getColumns();
    }

    @Override
    public void dispose() throws Exception {
        close();
    }

    @Override
    public int getMaxRows() throws Exception {
        return -1;
    }

    @Override
    public boolean moveToRow(int row)
        throws Exception {
        // Only rewinding to NO_INDEX is supported; any other row returns false without moving, as
        // does a cursor with no rows.
        return (row == NO_INDEX) && resetPosition();
    }

    @Override
    public int getColumnCount() {
        return rows.getColumnCount();
    }

    @Override
    public Object getValue(int column) throws Exception {
        // Asks for the column's own type, so convertValue hands back the stored value without
        // converting it.
        return getConvertedValue(column, getColumns()[column].getType());
    }

    @Override
    public Object getConvertedValue(int column, int kind)
        throws Exception {
        return convertValue(readValue(column), column, kind,
            getColumns(), context.getConnectionContext(true));
    }

    @Override
    public void setFetchListener(FetchListener writer) {
        rows.setFetchListener(writer);
    }
}
