package FenraRel;

/**
 * Makes the cursor of a unit of a statement's execution, and the iterator over its rows: the
 * cursor is opened in the statement's context; a schema-only iterator reads no row.
 */
public abstract class CursorFactoryBase
{
  private final StatementContext statement;

  /**
   * The unit isn't kept; createIterator is given its own.
   */
  protected CursorFactoryBase(ExecutionUnit unit, StatementContext statement)
  {
    this.statement = statement;
  }

  protected abstract Cursor createCursor(ExecutionUnit unit) throws Exception;

  protected RowIterator createIterator(InformationSchema informationSchema, ExecutionUnit unit, boolean schemaOnly) throws Exception
  {
    Cursor cursor = createCursor(unit);
    // Opened here, so RowIterator always receives an open cursor; the context is the one fixed at
    // construction.
    cursor.open(this.statement);
    return new RowIterator(cursor, schemaOnly);
  }
}
