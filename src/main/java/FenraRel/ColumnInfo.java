package FenraRel;

import java.util.Hashtable;

/**
 * One column of a table, view, procedure result or query result: its names, SQL type, size and
 * flags, and the script properties it was defined with (other:internalname, other:filtername, ...).
 */
public class ColumnInfo
{
  private final String name;
  private String label;
  private final int type;
  private final int size;
  private String catalog;
  private String schema;
  private String table;
  private boolean key;
  private boolean readOnly;
  /**
   * Columns are nullable until told otherwise; key, read-only and identity start false.
   */
  private boolean nullable = true;
  private boolean identity;
  private final Hashtable<String, String> properties = new Hashtable<String, String>();

  public ColumnInfo(String name, int type, int size)
  {
    this.name = name;
    // The label starts as the name, so a column never given a label reports its name.
    this.label = name;
    this.type = type;
    this.size = size;
  }

  public String getName() { return this.name; }
  public String getLabel() { return this.label; }
  public void setLabel(String label) { this.label = label; }

  /** The java.sql.Types code of the column. */
  public int getType() { return this.type; }

  public int getDataType() { return this.type; }

  /** The column's size: the length of text, the precision of numbers. */
  public int getTypeInfo() { return this.size; }

  public String getCatalog() { return this.catalog; }
  public String getSchema() { return this.schema; }
  public String getTable() { return this.table; }

  public void setTable(String catalog, String schema, String table)
  {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
  }

  public boolean isKey() { return this.key; }
  public void setKey(boolean key) { this.key = key; }
  public boolean isReadOnly() { return this.readOnly; }
  public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
  public boolean isNullable() { return this.nullable; }
  public void setNullable(boolean nullable) { this.nullable = nullable; }
  public boolean isIdentity() { return this.identity; }
  public void setIdentity(boolean identity) { this.identity = identity; }

  /**
   * A property of the column's definition, by its attribute name, or null; a name without a
   * prefix also finds the attribute of the other: prefix (ColumnCapabilities).
   */
  public String getProperty(String name)
  {
    // Keys are stored lower-cased, so a lookup in any case finds them. Example:
    // getProperty("InternalName") tries "internalname", then "other:internalname"; a name with a
    // colon gets no second try.
    String value = this.properties.get(name.toLowerCase());
    return value == null && name.indexOf(':') < 0 ? this.properties.get("other:" + name.toLowerCase()) : value;
  }

  public void setProperty(String name, String value)
  {
    // Stored lower-cased so getProperty finds it in any case; a second set of the same name
    // replaces the first.
    this.properties.put(name.toLowerCase(), value);
  }
}
