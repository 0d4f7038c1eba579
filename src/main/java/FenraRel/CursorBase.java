package FenraRel;

/**
 * A row whose cells are added as values.
 */
public abstract class CursorBase extends AbstractCursor
{
  protected CursorBase(String name, ColumnMeta parent)
  {
    super(name, parent);
  }

  public void addValue(Cell value)
  {
    // Each cell goes after those already added.
    add(value);
  }
}
