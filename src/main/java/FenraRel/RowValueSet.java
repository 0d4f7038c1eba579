package FenraRel;

/**
 * A row of values that a cursor builds from its source's current row (a RowValue).
 */
class RowValueSet extends RowValue
{
  RowValueSet(String name, ColumnMeta header, StatementContext context)
  {
    super(name, header, context);
  }
}
