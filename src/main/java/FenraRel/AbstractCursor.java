package FenraRel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A row of cells under a header: a cell itself, whose value is the row. Rows compare and hash by
 * the values of their cells.
 */
public abstract class AbstractCursor implements Cell, ColumnMeta, Iterable<Cell>
{
  private final String name;
  private final ColumnMeta parent;
  private final ArrayList<Cell> cells = new ArrayList<Cell>();
  /**
   * A negative limit means no cap; setLimit with 0 or more makes add drop cells past that count.
   */
  private int limit = -1;

  protected AbstractCursor(String name, ColumnMeta parent)
  {
    this.name = name;
    this.parent = parent;
  }

  public String getName() { return this.name; }
  public ColumnMeta getParent() { return this.parent; }
  public int size() { return this.cells.size(); }
  public Cell getColumn(int index) { return this.cells.get(index); }
  public Object getValue() { return this; }
  public Iterator<Cell> iterator() { return this.cells.iterator(); }

  /** A cell is added while the row has room: the limit, when one is set, caps the cells. */
  public void add(Cell cell)
  {
    // Cells past the limit are dropped without notice, so size() never passes a set limit.
    if (this.limit < 0 || this.cells.size() < this.limit) {
      this.cells.add(cell);
    }
  }

  public void setLimit(int limit)
  {
    this.limit = limit;
  }

  /** The row this one hands its work to; a plain row has none. */
  public AbstractCursor getDelegate()
  {
    return null;
  }

  /** Compares cell by cell; a null value sorts first and a shorter row before a longer one. */
  public int compare(Cell other, StatementContext context)
  {
    // The other cell must be an AbstractCursor, or the cast throws ClassCastException.
    AbstractCursor row = (AbstractCursor)other;
    OperatorEvaluator evaluator = context.getEvaluator();
    for (int i = 0; i < Math.min(size(), row.size()); i++) {
      Object a = getColumn(i).getValue();
      Object b = row.getColumn(i).getValue();
      // Two nulls count as equal and the next cell decides; a single null sorts first.
      if (a == null || b == null) {
        if (a != b) {
          return a == null ? -1 : 1;
        }
        continue;
      }
      try {
        // Values differ when EQUAL is not TRUE; then SMALLER TRUE gives -1 and any other answer 1.
        if (!Boolean.TRUE.equals(evaluator.evaluate(a, b, Operator.EQUAL))) {
          return Boolean.TRUE.equals(evaluator.evaluate(a, b, Operator.SMALLER)) ? -1 : 1;
        }
      } catch (Exception e) {
        // compare declares no checked exception, so evaluator failures are rethrown unchecked.
        throw new IllegalStateException(e);
      }
    }
    // Example: (1,2) against (1,2,3) matches on the shared cells, so the shorter row gives -1.
    return Integer.compare(size(), row.size());
  }

  @Override
  public int hashCode()
  {
    // This is the List.hashCode scheme: hash = 31 * hash + value hash, with 0 for a null cell or
    // value.
    int hash = 1;
    for (Cell cell : this.cells) {
      Object v = cell == null ? null : cell.getValue();
      hash = 31 * hash + (v == null ? 0 : v.hashCode());
    }
    return hash;
  }

  /** A plain row has nothing to open in a context. */
  public void open(StatementContext context) throws Exception
  {
  }

  /** A plain row is its own cell, whatever the request. */
  public Cell getCell(Request request) throws Exception
  {
    return this;
  }

  /** A plain row holds nothing to release. */
  public void dispose() throws Exception
  {
  }

  /** The header of each cell: the row's own. */
  public ColumnMeta[] getColumnMetas()
  {
    ColumnMeta[] metas = new ColumnMeta[size()];
    java.util.Arrays.fill(metas, this.parent);
    return metas;
  }

  /** A row has no alias of its own: it goes by its name. */
  public String getAlias()
  {
    return this.name;
  }

  /** The name of the row the row stands under, if any. */
  public String getQualifier()
  {
    // Only a parent that is itself a row gives a qualifier; any other parent gives null.
    return this.parent instanceof AbstractCursor ? ((AbstractCursor)this.parent).getName() : null;
  }
}
