package FenraRel;

/**
 * This class provides the functionalities to retrieve data schema and results.
 * When a derived class executes a query that returns no row, it still retrieves
 * the schema data.
 */
public abstract class AbstractDatasetCursor
        extends AbstractCursor
        implements Cursor {
    //#region AbstractDatasetCursor - members
    /**
     * Provides an empty result table.
     */
    private CursorBase fallbackCursor;

    /**
     * The result to be returned for retrieving data.
     */
    private RowCursor sourceResult;

    /**
     * Cached column information.
     */
    private ColumnDescriptor[] columnInfos;

    /**
     * Connection context information.
     */
    private StatementContext context;
    //#endregion

    protected AbstractDatasetCursor(String name, ColumnMeta parent) {
        super(name, parent);
    }

    //#region AbstractDatasetCursor - private functions
    private void resetAndBind(StatementContext context)
            throws Exception {
        // Any open result is closed before rebinding, so a reopen starts from fresh data.
        closeSource();
        bindContext(context);
    }

    /**
     * Make sure sourceResult is initialized.
     */
    private void ensureSource(Request request)
            throws Exception {
        // The source opens lazily on the first getCell and is then reused for every later request.
        if (sourceResult == null) {
            sourceResult = openSource(request);
        }
    }

    /**
     * Closes the sourceResult.
     */
    protected void closeSource()
            throws Exception {
        if (sourceResult != null) {
            sourceResult.close();
        }
        // Cleared even if it was already null, so the next getCell reopens the source.
        sourceResult = null;
    }

    private void initFallback()
            throws Exception {

        // Column metadata loads once per instance and survives reopen.
        if (columnInfos == null) {
            columnInfos = loadColumns();
        }

        if (fallbackCursor == null) {
            fallbackCursor = new ResultCursor(getName(), context);

            // One empty value per column keeps the fallback's width equal to the schema.
            for (int columnIndex = 0; columnIndex < columnInfos.length; columnIndex++) {
                fallbackCursor.addValue(FlagConstants.EMPTY);
            }
        }
    }

    private RowValueSet buildCursor()
            throws Exception {
        RowValueSet dataRow = new RowValueSet(getName(), null, context);

        // Builds a fresh row from the current source position; the source must have advanced
        // first.
        for (int columnIndex = 0; columnIndex < sourceResult.getFieldCount(); columnIndex++) {
            Cell c = columnCursor(sourceResult, columnIndex);
            dataRow.add(c);
        }

        return dataRow;
    }
    //#endregion

    //#region AbstractDatasetCursor - protected functions
    /**
     * Binds the query to the connection context.
     */
    protected abstract void bindContext(StatementContext context)
            throws Exception;

    /**
     * Retrieves data from the source.
     */
    protected abstract RowCursor openSource(Request request)
            throws Exception;

    protected abstract ColumnDescriptor[] loadColumns()
            throws Exception;

    /**
     * Returns column i's data.
     */
    protected abstract Cell columnCursor(
            RowCursor dataSource,
            int columnIndex)
            throws Exception;

    protected AbstractCursor findCursor(Request request)
            throws Exception {
        return (AbstractCursor) super.getCell(request);
    }

    /**
     * Returns the descriptors of the base cursors.
     */
    protected ColumnMeta[] getQueryCursors() {
        return super.getColumnMetas();
    }

    /**
     * Returns the column schema data for the cursor as column information.
     */
    protected ColumnInfo[] getColumnInfos() {
        return this.columnInfos;
    }
    //#endregion

    //#region AbstractCursor - public functions
    @Override
    public void open(StatementContext context)
            throws Exception {
        // The context is stored before the base open and binding, since the fallback cursor built
        // next uses it.
        this.context = context;
        super.open(context);
        resetAndBind(context);
        // Columns must be loaded before getColumnMetas or getColumnDescriptor, which read them
        // without a null check.
        initFallback();
    }

    /**
     * Returns the execution data related to the request.
     */
    @Override
    public Cell getCell(Request request)
            throws Exception {
        ensureSource(request);

        if (sourceResult == null) {
            return fallbackCursor;
        } else if (!sourceResult.next()) {
            // At end of data the source is closed, so a further call reopens it and starts again.
            closeSource();
            return fallbackCursor;
        } else {
            return buildCursor();
        }
    }

    /**
     * Closes the result.
     */
    @Override
    public void dispose()
            throws Exception {
        closeSource();
        super.dispose();
    }

    @Override
    public ColumnMeta[] getColumnMetas() {
        int length = columnInfos.length;
        ColumnMeta[] metas = new ColumnMeta[length];
        while (length > 0) {
            length --;
            // Every column reports this cursor as its owner.
            metas[length] = this;
        }
        return metas;
    }

    @Override
    public ColumnDescriptor getColumnDescriptor(
            int executionType,
            int columnIndex) {
        // An out-of-range index, such as -1, returns a descriptor for the cursor itself.
        if (columnIndex < 0 || columnIndex >= columnInfos.length) {
            // return the cursor's description.
            String qual = getQualifier();
            if (qual == null) {
                qual = "";
            }

            return new ColumnDescriptor(
                    executionType,
                    "",
                    "",
                    qual,
                    qual,
                    getName(),
                    getAlias(),
                    java.sql.Types.JAVA_OBJECT,
                    0,
                    size(),
                    0, 0,
                    false, false, false, true, true, false, false, null, null, null);
        }

        ColumnDescriptor column = columnInfos[columnIndex];
        return ColumnDescriptor.copyOf(executionType,
                column.getCatalogName(),
                column.getSchemaName(),
                column.getTableName(),
                column.getTableAlias(),
                column);
    }
    //#endregion
}
