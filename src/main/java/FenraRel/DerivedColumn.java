package FenraRel;

import java.sql.Types;

/**
 * A column of a query's result derived from its source, the statement it was parsed in, for the
 * table of a request: its SQL is its source's text, and its column is named by that text in the
 * request's table.
 */
public abstract class DerivedColumn implements ResultNode
{
  private final ParsedStatement source;
  private final ResultRequest request;

  protected DerivedColumn(ParsedStatement source, ColumnMeta meta, ResultRequest request)
  {
    this.source = source;
    this.request = request;
  }

  protected DerivedColumn(DerivedColumn other)
  {
    // Passes null meta, which that constructor never reads.
    this(other.source, null, other.request);
  }

  public ParsedStatement getSource() { return this.source; }

  protected abstract ResultNode copy() throws Exception;

  public StringBuilder appendSql(StringBuilder sb) throws Exception
  {
    return sb.append(SqlFormatter.getInstance().format(this.source));
  }

  public boolean isScalar()
  {
    // Never scalar, whatever the source.
    return false;
  }

  public ColumnDescriptor getColumn(int index, int option)
  {
    // Named by the source's text, "null" when there is no source; typed JAVA_OBJECT with scale 0.
    ColumnDescriptor column = new ColumnDescriptor(String.valueOf(this.source), Types.JAVA_OBJECT, 0);
    column.setTable(this.request.getCatalog(), this.request.getSchema(), this.request.getTable());
    return column;
  }
}
