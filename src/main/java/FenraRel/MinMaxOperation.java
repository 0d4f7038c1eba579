package FenraRel;

public class MinMaxOperation extends AggregateOperation {
    public MinMaxOperation(AggregateExpression expression, ColumnInfo columnInfo, StatementContext context) {
        super(expression, columnInfo, context);
    }

    /**
     * For each incoming cell, an empty accumulator simply takes that cell's value; otherwise the
     * compare result under the column collation picks which of the two survives.
     */
    @Override
    protected Cell accumulate(AggregateCell cell, Cell incoming) throws Exception {
        // an empty accumulator takes the incoming cell, otherwise the comparison decides which value is kept
        Cell result = cell.isEmpty() ? incoming : cell.compare(incoming, getCollation()) > 0 ? incoming : cell;
        // The accumulator object itself is updated and returned, so callers keep one cell per
        // group.
        cell.setValue(result.getValue());
        return cell;
    }

    @Override
    public boolean selectsInputValue() {
        return true;
    }
}
