package FenraRel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows an operation writes, each a map of column name to value, read back as a reader over
 * the given columns (or, without them, the columns of the first row, as text). It says when it
 * holds the rows its statement may return at most.
 */
public class TaskOutput implements RowCursor
{
  private final TaskContext context;
  private final TaskConfig config;
  private ColumnInfo[] columns;
  private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
  private final List<ColumnInfo> derived = new ArrayList<ColumnInfo>();
  /**
   * This is the row that setColumn builds; commitRow pushes it and starts a fresh one.
   */
  private LinkedHashMap<String, Object> current = new LinkedHashMap<String, Object>();
  private int maxRows;
  private boolean clientFilter = true;
  private Iterator<Map<String, Object>> reader;
  private Map<String, Object> row;
  /**
   * -1 means no count has been reported yet, and reportProgress counts from 0 then.
   */
  private int recordsAffected = -1;
  private final ConnectionContext converter = new ConnectionContext();

  public TaskOutput(TaskContext context, TaskConfig config, ColumnInfo[] columns)
  {
    this.context = context;
    this.config = config;
    this.columns = columns;
  }

  public TaskContext getContext() { return this.context; }
  public TaskConfig getConfig() { return this.config; }

  public void setColumn(String name, Object value)
  {
    if (value == null) {
      // Null removes the column, so an unset column reads back as null.
      this.current.remove(name);
    } else {
      this.current.put(name, value);
    }
  }

  public void commitRow()
  {
    push(this.current);
    // A new map is started because the pushed map stays in rows by reference.
    this.current = new LinkedHashMap<String, Object>();
  }

  /** Adds a row; its column names may come in any case. */
  public void push(Map<String, Object> row)
  {
    // Without given columns, the first row's names become VARCHAR(2000) columns, and later rows
    // add none.
    if (this.columns == null && this.rows.isEmpty()) {
      for (String name : row.keySet()) {
        this.derived.add(new ColumnInfo(name, java.sql.Types.VARCHAR, 2000));
      }
    }
    this.rows.add(row);
  }

  public List<Map<String, Object>> getRows() { return this.rows; }

  /** At most this many rows are wanted (0 for all). */
  public void setMaxRows(int maxRows) { this.maxRows = maxRows; }
  public int getMaxRows() { return this.maxRows; }
  /**
   * A maximum of 0 or below never fills.
   */
  public boolean isFull() { return this.maxRows > 0 && this.rows.size() >= this.maxRows; }

  /** Whether the client must apply the statement's WHERE clause again to these rows (by default it must). */
  public boolean needsClientFilter() { return this.clientFilter; }
  public void setClientFilter(boolean clientFilter) { this.clientFilter = clientFilter; }

  public void setRecordsAffected(int count) { this.recordsAffected = count; }
  public int getRecordsAffected() { return this.recordsAffected; }

  public ColumnInfo[] getColumns()
  {
    return this.columns == null ? this.derived.toArray(new ColumnInfo[0]) : this.columns;
  }

  public int getFieldCount() { return getColumns().length; }

  public boolean next()
  {
    // Reading starts at the first next. Pushing rows after that makes the list iterator throw
    // ConcurrentModificationException.
    if (this.reader == null) {
      this.reader = this.rows.iterator();
    }
    this.row = this.reader.hasNext() ? this.reader.next() : null;
    return this.row != null;
  }

  /** The row's value of the column, converted to the column's type. */
  public Object getValue(int column) throws Exception
  {
    return getConvertedValue(column, getColumns()[column].getType());
  }

  public Object getConvertedValue(int column, int type) throws Exception
  {
    Object value = get(this.row, getColumns()[column].getName());
    // Only text values are converted, and never to VARCHAR; other values pass through as stored.
    if (value instanceof String && type != java.sql.Types.VARCHAR) {
      return this.converter.convert(value, type, 0, null);
    }
    return value;
  }

  /** A row's value of a column, whatever the case of the name it was written under. */
  static Object get(Map<String, Object> row, String name)
  {
    // An exact match is tried first. The case-insensitive scan runs only when that gives null.
    Object value = row.get(name);
    if (value == null) {
      for (Map.Entry<String, Object> e : row.entrySet()) {
        if (e.getKey().equalsIgnoreCase(name)) {
          return e.getValue();
        }
      }
    }
    return value;
  }

  public void close()
  {
    // After close, the next call to next starts again at the first row.
    this.reader = null;
  }
}
