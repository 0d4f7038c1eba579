package FenraRel;

/**
 * A column the engine adds to the rows it holds (a row number, an aggregate's value).
 */
public class ColumnDescriptor extends ColumnInfo
{
  public ColumnDescriptor(String name, int type, int size)
  {
    super(name, type, size);
  }

  private String tableAlias;

  /**
   * A column as a result describes it: the table it comes from (and that table's alias), its
   * name and label, its SQL type and size, and whether it is a key, an identity, read-only and
   * nullable. The execution type it is described for and the other measures and qualities a
   * result may give are not kept: no column of this engine differs by them.
   */
  public ColumnDescriptor(int executionType, String catalog, String schema, String table, String tableAlias,
      String name, String label, int type, int subType, int size, int precision, int scale,
      boolean key, boolean identity, boolean readOnly, boolean nullable, boolean searchable, boolean caseSensitive, boolean hidden,
      Object defaultValue, Object format, Object source)
  {
    // The short constructor sets the label to the name; setLabel below replaces it with label,
    // even when label is null.
    this(name, type, size);
    setLabel(label);
    setTable(catalog, schema, table);
    // Only this constructor sets the alias; a column made with the short one has none.
    this.tableAlias = tableAlias;
    setKey(key);
    setIdentity(identity);
    setReadOnly(readOnly);
    setNullable(nullable);
  }

  /** A copy of a column, placed in the given table. */
  public static ColumnDescriptor copyOf(int executionType, String catalog, String schema, String table, String tableAlias, ColumnInfo column)
  {
    // The column's size goes in as the size, with sub-type, precision and scale as 0; searchable
    // and the later qualities are not kept by the constructor.
    return new ColumnDescriptor(executionType, catalog, schema, table, tableAlias, column.getName(), column.getLabel(), column.getType(), 0,
        column.getTypeInfo(), 0, 0, column.isKey(), column.isIdentity(), column.isReadOnly(), column.isNullable(), true, false, false, null, null, null);
  }

  public static ColumnDescriptor create(int executionType, String catalog, String schema, String table, String tableAlias, ColumnInfo column)
  {
    return copyOf(executionType, catalog, schema, table, tableAlias, column);
  }

  public String getCatalogName() { return getCatalog(); }
  public String getSchemaName() { return getSchema(); }
  public String getTableName() { return getTable(); }
  public String getTableAlias() { return this.tableAlias; }
}
