package FenraRel;

import java.util.Hashtable;

/**
 * What an operation is asked to do: the script's table and the statement it serves, and the input
 * values by lower-case name (the script's item, a procedure's parameters).
 */
public class TaskConfig
{
  private final SqlStatement statement;
  private final StatementType statementType;
  private final TableSchema tableSchema;
  /**
   * Keys are always lower case, so lookups by name ignore case.
   */
  private final Hashtable<String, Object> parameters = new Hashtable<String, Object>();
  private Hashtable<String, String> options = new Hashtable<String, String>();

  public TaskConfig(SqlStatement statement, StatementType statementType, TableSchema tableSchema)
  {
    this.statement = statement;
    this.statementType = statementType;
    this.tableSchema = tableSchema;
  }

  public SqlStatement getStatement() { return this.statement; }
  public StatementType getStatementType() { return this.statementType; }

  /** The table, view or procedure whose script runs. */
  public TableSchema getTableSchema() { return this.tableSchema; }

  public Object getValue(String name)
  {
    // A null name throws NullPointerException.
    return this.parameters.get(name.toLowerCase());
  }

  public String getParameter(String name)
  {
    Object value = getValue(name);
    // Any value is given as its toString text.
    return value == null ? null : value.toString();
  }

  public void setParameter(String name, Object value)
  {
    // A null value removes the name, since Hashtable holds no nulls, and getValue then gives null.
    if (value == null) {
      this.parameters.remove(name.toLowerCase());
    } else {
      this.parameters.put(name.toLowerCase(), value);
    }
  }

  /** The query options of the request an operation sends. */
  public Hashtable<String, String> getOptions() { return this.options; }
  /**
   * The map is kept, not copied, so later changes to it show here.
   */
  public void setOptions(Hashtable<String, String> options) { this.options = options; }
  /** getParameter under another name. */
  public String get(String name)
  {
    return getParameter(name);
  }

  private TaskContext context;

  /** The connection whose operation this is, once a task is bound to it (BaseTask.setOutput). */
  public TaskContext getContext() { return this.context; }
  public void setContext(TaskContext context) { this.context = context; }
}
