/*
 * Wraps another row cursor and serves its rows from an in-memory batch. A subclass fills the batch
 * through addRow inside fetchNextBatch, and next walks the batch, clearing it and asking for
 * another batch when it runs out. Column schema, field count, affected-record count, listeners and
 * closing all pass straight to the wrapped source. Values are read from the buffered row at the
 * current position and converted to the column's type.
 */
package FenraRel;

import java.util.ArrayList;
import java.util.List;

abstract class BufferedRowCursor implements RowIterable, RowCursor {

    private RowCursor source;  // the original data source.
    private int position;      // position of the current record in the batch.
    private List<Object[]> buffer; // buffer of a batch of data.
    protected ConnectionContext context;

    protected BufferedRowCursor(RowCursor source, ConnectionContext context, boolean useBuffer) {
        this.source = source;
        this.context = context;
        this.position = ExecCursor.NO_INDEX;

        // The buffer is created only when useBuffer is true; hasRows checks for it, while addRow,
        // count, next and getConvertedValue use it directly.
        if (useBuffer) {
            this.buffer = new ArrayList<Object[]>();
        }
    }

    protected RowCursor getSource() {
        return this.source;
    }

    protected void addRow(Object[] row) {
        this.buffer.add(row);
    }

    public abstract boolean fetchNextBatch() throws Exception;

    //#region RowIterable - count related functions
    @Override
    public int count() throws Exception {
        return this.buffer.size();
    }
    //#endregion

    //#region RowCursor
    //#region RowCursor - meta-data related functions
    @Override
    public boolean hasRows(int limit)
            throws Exception {
        // Resets the position to before the first buffered row; rows already buffered count as
        // available without asking the source.
        this.position = ExecCursor.NO_INDEX;
        return (this.buffer != null && this.buffer.size() > 0)
                || this.source.hasRows(limit);
    }

    @Override
    public boolean isUpdatable()
            throws Exception {
        return false;
    }
    //#endregion

    //#region RowCursor - navigation
    @Override
    public boolean next()
            throws Exception {
        // Example: with three buffered rows and position at 2, this step makes 3, which fails the
        // size test, so the buffer is cleared and the subclass fetches the next batch.
        this.position++;
        if (this.position < this.buffer.size()) {
            return true;
        } else {
            this.position = ExecCursor.NO_INDEX;
            this.buffer.clear();

            if (this.fetchNextBatch() == false) {
                return false;
            }

            // The new batch is read from its start, since position moves up from NO_INDEX just as
            // on the first call.
            this.position++;
            return true;
        }
    }

    @Override
    public void close()
            throws Exception {
        this.source.close();
    }
    //#endregion

    //#region RowCursor - column schema
    @Override
    public ColumnInfo[] getColumns()
            throws Exception {
        return this.source.getColumns();
    }
    //#endregion

    //#region RowCursor - column data
    @Override
    public Object getValue(int columnIndex)
            throws Exception {
        // Converts to the column's own declared type, so getValue and getConvertedValue share one
        // path.
        return this.getConvertedValue(columnIndex, this.getColumns()[columnIndex].getDataType());
    }

    @Override
    public Object getConvertedValue(int columnIndex, int newDataType)
            throws Exception {
        // Reads from the buffered row at the current position, so it is valid only after next has
        // returned true.
        Object rawValue = this.buffer.get(this.position)[columnIndex];
        return ExecCursor.convertValue(rawValue, columnIndex, newDataType, this.getColumns(), this.context);
    }
    //#endregion
    //#endregion

    //#region RowCursor
    @Override
    public int getFieldCount() {
        return this.source.getFieldCount();
    }

    @Override
    public int getRecordsAffected()
            throws Exception {
        return this.source.getRecordsAffected();
    }

    @Override
    public void addDataChangedListener(DataChangedListener dataChangedListener) {
        this.source.addDataChangedListener(dataChangedListener);
    }
    //#endregion
}
