/*
 * Receives callbacks while results are produced: one for each cell value with its column
 * information, and one when producing a cell fails.
 */
package FenraRel;

public interface ResultListener {

    void onCellValue(
            SessionContext sessionContext,
            ResultRequest request,
            ExecutionState executionState,
            ColumnInfo columnInfo);

    void onCellError(
            SessionContext sessionContext,
            ResultRequest request,
            ExecutionState executionState,
            StorageException storageException,
            boolean[] falseFlags);
}
