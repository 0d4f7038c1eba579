package FenraRel;

/**
 * A table named in a statement: its schema (Information, or a bucket), name and alias.
 */
public class TableRef
{
  private final String schemaName;
  private final String name;
  private final String alias;

  /**
   * The fields are final, so a reference never changes after construction.
   */
  public TableRef(String schemaName, String name, String alias)
  {
    this.schemaName = schemaName;
    this.name = name;
    this.alias = alias;
  }

  public String getSchemaName() { return this.schemaName; }
  public String getName() { return this.name; }
  public String getAlias() { return this.alias; }

  /** A plain table: not a subquery and not derived from one. */
  public boolean isSubquery() { return false; }
  /**
   * TableBase overrides this to follow isDerivedTable.
   */
  public boolean isDerived() { return false; }
}
