package FenraRel;

/**
 * The row a cursor gives when it has no row to give: one empty cell a column, under the cursor's
 * name, so the columns are known without data.
 */
public class ResultCursor extends CursorBase
{
  /**
   * Only the name reaches the base cursor; the second argument is null.
   */
  public ResultCursor(String name, StatementContext context)
  {
    super(name, null);
  }
}
