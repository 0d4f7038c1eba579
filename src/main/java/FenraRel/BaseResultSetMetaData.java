/*
 * Wraps an array of ColumnInfo and answers each JDBC metadata query from it. Every per-column
 * method first passes its 1-based index through column(), then reads the matching ColumnInfo
 * property or returns a fixed answer. The type name, signedness and Java class name are derived
 * from the column's java.sql.Types code by static mappings. A null schema, table or catalog is
 * reported as an empty string.
 */
package FenraRel;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The columns of a result set as java.sql.ResultSetMetaData: names, labels, SQL types, sizes and
 * the key, read-only and nullable flags of each ColumnInfo.
 */
public class BaseResultSetMetaData implements ResultSetMetaData
{
  /**
   * Held as passed in; JDBC column n is element n - 1.
   */
  private final ColumnInfo[] columns;

  public BaseResultSetMetaData(ColumnInfo[] columns)
  {
    this.columns = columns;
  }

  /**
   * JDBC indexes start at 1: with 3 columns, index 3 reads columns[2], while 0 or 4 throw
   * SQLException.
   */
  private ColumnInfo column(int column) throws SQLException
  {
    if (column < 1 || column > this.columns.length) {
      throw new SQLException("Column index " + column + " is out of range.");
    }
    return this.columns[column - 1];
  }

  /** The JDBC name of a java.sql.Types code. */
  static String typeName(int type)
  {
    // JDBCType.valueOf throws IllegalArgumentException for a code the enum lacks, so such codes
    // are named "OTHER".
    try {
      return JDBCType.valueOf(type).getName();
    } catch (IllegalArgumentException e) {
      return "OTHER";
    }
  }

  static boolean signed(int type)
  {
    switch (type) {
      // Only the exact and approximate numeric types count as signed; character, date, binary and
      // all other codes give false.
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL: return true;
      default: return false;
    }
  }

  public int getColumnCount() throws SQLException { return this.columns.length; }
  public boolean isAutoIncrement(int column) throws SQLException { return column(column).isIdentity(); }
  /**
   * Only columns whose mapped Java class is String are reported as case sensitive.
   */
  public boolean isCaseSensitive(int column) throws SQLException { return BaseResultSet.javaClass(column(column).getType()) == String.class; }
  /**
   * Fixed answers still go through column(), so a bad index throws here too.
   */
  public boolean isSearchable(int column) throws SQLException { column(column); return true; }
  public boolean isCurrency(int column) throws SQLException { column(column); return false; }
  /**
   * Only two states come back; columnNullableUnknown is never returned.
   */
  public int isNullable(int column) throws SQLException { return column(column).isNullable() ? columnNullable : columnNoNulls; }
  public boolean isSigned(int column) throws SQLException { return signed(column(column).getType()); }
  /**
   * A negative getTypeInfo is clamped, so -1 gives 0; precision uses the same value and scale is
   * always 0.
   */
  public int getColumnDisplaySize(int column) throws SQLException { return Math.max(column(column).getTypeInfo(), 0); }
  public String getColumnLabel(int column) throws SQLException { return column(column).getLabel(); }
  public String getColumnName(int column) throws SQLException { return column(column).getName(); }
  public String getSchemaName(int column) throws SQLException { String s = column(column).getSchema(); return s == null ? "" : s; }
  public int getPrecision(int column) throws SQLException { return Math.max(column(column).getTypeInfo(), 0); }
  public int getScale(int column) throws SQLException { column(column); return 0; }
  public String getTableName(int column) throws SQLException { String s = column(column).getTable(); return s == null ? "" : s; }
  public String getCatalogName(int column) throws SQLException { String s = column(column).getCatalog(); return s == null ? "" : s; }
  public int getColumnType(int column) throws SQLException { return column(column).getType(); }
  public String getColumnTypeName(int column) throws SQLException { return typeName(column(column).getType()); }
  public boolean isReadOnly(int column) throws SQLException { return column(column).isReadOnly(); }
  public boolean isWritable(int column) throws SQLException { return !column(column).isReadOnly(); }
  /**
   * Always false, even for a column that isWritable reports as writable.
   */
  public boolean isDefinitelyWritable(int column) throws SQLException { column(column); return false; }
  public String getColumnClassName(int column) throws SQLException { return BaseResultSet.javaClass(column(column).getType()).getName(); }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // Unwraps only to a type this object already is, such as ResultSetMetaData.class; anything
    // else throws.
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw new SQLException("Cannot unwrap to " + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
