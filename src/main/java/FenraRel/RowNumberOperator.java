/*
 * Supplies the _ROW_NUMBER_ computed column. Each column cell starts with a null value, and each
 * computeValue call writes the next counter value into the request's setter for this column and
 * then returns FlagConstants.EMPTY.
 */
package FenraRel;

/**
 * Numbers the rows in the order they are computed, starting at one.
 */
class RowNumberOperator extends ComputedColumnOperator
{
    /**
     * The counter belongs to this operator instance and is raised before each write.
     */
    private int rowNumber;

    public RowNumberOperator(ParsedStatement statement, Argument argument, ColumnMeta outerColumn, EvalContext context)
    {
        super(statement, argument, "_ROW_NUMBER_", outerColumn, context);
    }

    @Override
    protected Cell createColumnCell(Request request, ColumnDescriptor column) throws Exception
    {
        return new ValueCell(null, column.getDataType(), false);
    }

    @Override
    protected Cell computeValue(Request request, ColumnDescriptor column) throws Exception
    {
        request.getValueSetter(getColumnIndex()).setValue(++rowNumber);
        return FlagConstants.EMPTY;
    }
}
