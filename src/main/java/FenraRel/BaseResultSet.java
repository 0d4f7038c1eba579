/*
 * A forward-only, read-only JDBC result set that reads rows from a RowCursor. The constructor
 * reads the column descriptions once, and next() moves the cursor and counts the rows it yields.
 * Every typed getter goes through value(), which checks that the set is open, that it is on a row
 * and that the index is in range, then reads the cursor. It then goes through convert(), which
 * turns the raw value into the requested Java class. Getters by label first resolve the position
 * with find(), and all scrolling and update methods throw.
 */
package FenraRel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Map;

/**
 * A forward-only, read-only java.sql.ResultSet over a RowCursor. Values are read as the cursor
 * gives them and converted on request between text, numbers, booleans, times and bytes.
 */
public class BaseResultSet implements ResultSet
{
  /**
   * The only source of rows; close() closes it once, and after close or end of data it is not read
   * again.
   */
  private final RowCursor cursor;
  private final Statement statement;
  /**
   * Read once in the constructor; its length is the upper bound of valid 1-based column indexes,
   * and it also backs getMetaData and label lookup.
   */
  final ColumnInfo[] columns;
  /**
   * The number of rows the cursor has yielded so far; 0 means next() has not yet returned true.
   */
  private int row;
  /**
   * Set once next() returns false; from then on next() returns false without calling the cursor
   * again.
   */
  private boolean after;
  private boolean closed;
  /**
   * Records whether the last value read was null, because the primitive getters return 0 or false
   * for a null and callers can only tell the two apart through wasNull().
   */
  private boolean wasNull;

  public BaseResultSet(RowCursor cursor, Statement statement) throws SQLException
  {
    this.cursor = cursor;
    this.statement = statement;
    // Cursor exceptions are wrapped so the constructor throws only SQLException.
    try {
      this.columns = cursor.getColumns();
    } catch (Exception e) {
      throw wrap(e);
    }
  }

  /**
   * An SQLException passes through unchanged, keeping its SQLState; any other exception becomes an
   * SQLException with the ErrorUtils message and the original kept as its cause.
   */
  static SQLException wrap(Exception e)
  {
    return e instanceof SQLException ? (SQLException)e : new SQLException(ErrorUtils.getMessage(e), e);
  }

  /**
   * SQLFeatureNotSupportedException is a subclass of SQLException, so callers can catch
   * unsupported features apart from data errors.
   */
  static SQLException unsupported(String what)
  {
    return new SQLFeatureNotSupportedException(what + " is not supported.");
  }

  /** The Java class of the values of a java.sql.Types code, as JDBC maps them. */
  static Class<?> javaClass(int sqlType)
  {
    // Narrow integer codes widen to Integer, FLOAT is a double like DOUBLE while REAL is a float,
    // and any code not listed maps to Object.class.
    switch (sqlType) {
      case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB: return String.class;
      case Types.BIT: case Types.BOOLEAN: return Boolean.class;
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return Integer.class;
      case Types.BIGINT: return Long.class;
      case Types.REAL: return Float.class;
      case Types.FLOAT: case Types.DOUBLE: return Double.class;
      case Types.NUMERIC: case Types.DECIMAL: return BigDecimal.class;
      case Types.DATE: return Date.class;
      case Types.TIME: return Time.class;
      case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return Timestamp.class;
      case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return byte[].class;
      default: return Object.class;
    }
  }

  /** The value as the given class (null stays null), or an SQLException when it has no such form. */
  static Object convert(Object value, Class<?> type) throws SQLException
  {
    // The instance test comes first, so a value already of the target class is returned as is and
    // not parsed again; any other null or value drops through to the branch for its target.
    if (value == null || type.isInstance(value)) {
      return value;
    }
    try {
      if (type == String.class) {
        // Bytes are decoded as UTF-8, and a BigDecimal uses toPlainString, so 1E+3 becomes "1000"
        // and not scientific notation.
        return value instanceof byte[] ? new String((byte[])value, StandardCharsets.UTF_8) : value instanceof BigDecimal ? ((BigDecimal)value).toPlainString() : value.toString();
      }
      if (type == Boolean.class) {
        String s = value.toString().trim();
        // The words true and false count in any case after trimming; anything else is read as a
        // number, so "2" gives true and "0.0" gives false. A word such as "yes" fails to parse and
        // ends as an SQLException with state 22018.
        return Boolean.valueOf(s.equalsIgnoreCase("true") || (!s.equalsIgnoreCase("false") && decimal(value).signum() != 0));
      }
      if (type == Double.class || type == Float.class) {
        // Numbers convert directly and strings use Double.parseDouble, which also accepts forms
        // such as "1e3". Other values go through decimal(), so Boolean true becomes 1.0. Narrowing
        // to Float can lose precision.
        double d = value instanceof Number ? ((Number)value).doubleValue() : value instanceof String ? Double.parseDouble(((String)value).trim()) : decimal(value).doubleValue();
        return type == Double.class ? (Object)Double.valueOf(d) : (Object)Float.valueOf((float)d);
      }
      if (type == BigDecimal.class) {
        return decimal(value);
      }
      // Integral targets are first truncated toward zero, so "-7.9" gives -7. The exact
      // conversions then throw ArithmeticException when the value is out of range, so 300 asked as
      // a Byte fails with state 22018. For non-numeric targets whole stays null and none of the
      // integral branches match.
      BigDecimal whole = Number.class.isAssignableFrom(type) ? decimal(value).setScale(0, RoundingMode.DOWN) : null;
      if (type == Long.class) return Long.valueOf(whole.longValueExact());
      if (type == Integer.class) return Integer.valueOf(whole.intValueExact());
      if (type == Short.class) return Short.valueOf(whole.shortValueExact());
      if (type == Byte.class) return Byte.valueOf(whole.byteValueExact());
      if (type == BigInteger.class) return whole.toBigInteger();
      // The date and time targets share timestamp(), so they accept the same inputs: dates, epoch
      // milliseconds and text.
      if (type == Timestamp.class) return timestamp(value);
      // A trimmed ten-character string is taken as yyyy-mm-dd and parsed directly. Anything else
      // goes through timestamp() and keeps only its local date part.
      if (type == Date.class) return value instanceof String && value.toString().trim().length() == 10 ? Date.valueOf(value.toString().trim()) : Date.valueOf(timestamp(value).toLocalDateTime().toLocalDate());
      // Strings of up to eight characters are parsed as hh:mm:ss. Longer values go through
      // timestamp() and keep the local time of day, and Time.valueOf(LocalTime) drops the
      // fractional seconds.
      if (type == Time.class) return value instanceof String && value.toString().trim().length() <= 8 ? Time.valueOf(value.toString().trim()) : Time.valueOf(timestamp(value).toLocalDateTime().toLocalTime());
      if (type == LocalDateTime.class) return timestamp(value).toLocalDateTime();
      // Goes through the Date branch by recursion, so a ten-character date string is parsed
      // directly there too.
      if (type == LocalDate.class) return ((Date)convert(value, Date.class)).toLocalDate();
      if (type == LocalTime.class) return timestamp(value).toLocalDateTime().toLocalTime();
      // Text is encoded as UTF-8, the reverse of the String branch for byte arrays.
      if (type == byte[].class) return value.toString().getBytes(StandardCharsets.UTF_8);
    } catch (RuntimeException e) {
      // Parse, range and format failures all extend RuntimeException and become SQLState 22018,
      // invalid character value for cast, with the message naming both value and type.
      throw new SQLException("Cannot convert '" + value + "' to " + type.getSimpleName() + ".", "22018", e);
    }
    // Reached only when no branch handles the target class, for example a class that none of the
    // branches above name.
    throw new SQLException("Cannot convert a " + value.getClass().getSimpleName() + " to " + type.getSimpleName() + ".", "22018");
  }

  /**
   * Double and Float go through BigDecimal.valueOf(double), which uses the shortest decimal
   * string, so 0.1 stays 0.1 and not its binary expansion; NaN or infinity there throw
   * NumberFormatException. Any other Number not handled above is taken through longValue, which
   * drops any fraction. Text is trimmed before parsing.
   */
  private static BigDecimal decimal(Object value)
  {
    if (value instanceof BigDecimal) return (BigDecimal)value;
    if (value instanceof Double || value instanceof Float) return BigDecimal.valueOf(((Number)value).doubleValue());
    if (value instanceof BigInteger) return new BigDecimal((BigInteger)value);
    if (value instanceof Number) return BigDecimal.valueOf(((Number)value).longValue());
    if (value instanceof Boolean) return ((Boolean)value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
    return new BigDecimal(value.toString().trim());
  }

  /** Times as the service writes them (RFC 3339) or as JDBC escapes them, dates, and epoch milliseconds. */
  private static Timestamp timestamp(Object value)
  {
    // Any java.util.Date, including java.sql dates, carries over by its millisecond value, and a
    // plain Number is taken as epoch milliseconds.
    if (value instanceof java.util.Date) return new Timestamp(((java.util.Date)value).getTime());
    if (value instanceof Number) return new Timestamp(((Number)value).longValue());
    String s = value.toString().trim();
    // A ten-character string is read as yyyy-mm-dd at midnight in the JVM's default time zone.
    if (s.length() == 10) return Timestamp.valueOf(LocalDate.parse(s).atStartOfDay());
    // Text without 'T' must follow the JDBC escape form yyyy-mm-dd hh:mm:ss with optional
    // fractions; otherwise Timestamp.valueOf throws IllegalArgumentException.
    if (s.indexOf('T') < 0) return Timestamp.valueOf(s);
    try {
      // Text with 'T' is first tried with an offset such as Z or +02:00 and taken as that instant.
      // Without an offset it falls back to LocalDateTime, read in the JVM's default time zone.
      return Timestamp.from(OffsetDateTime.parse(s).toInstant());
    } catch (DateTimeParseException e) {
      return Timestamp.valueOf(LocalDateTime.parse(s));
    }
  }

  private void checkOpen() throws SQLException
  {
    if (this.closed) {
      throw new SQLException("The result set is closed.");
    }
  }

  /**
   * The checks run in order: closed, then cursor position, then index. A getter after the last row
   * fails with "not on a row", and a getter before next() fails the same way.
   */
  private Object value(int columnIndex) throws SQLException
  {
    checkOpen();
    if (this.row == 0 || this.after) {
      throw new SQLException("The result set is not on a row.");
    }
    if (columnIndex < 1 || columnIndex > this.columns.length) {
      throw new SQLException("Column index " + columnIndex + " is out of range.");
    }
    try {
      // The cursor is 0-based while JDBC columns are 1-based.
      Object value = this.cursor.getValue(columnIndex - 1);
      // Updated only when the read succeeds, so a failing read leaves the previous wasNull state.
      this.wasNull = value == null;
      // A DateValue is turned into a Timestamp built from its getTime value, so getObject and
      // convert() see a standard JDBC type.
      return value instanceof DateValue ? new Timestamp(((DateValue)value).getTime()) : value;
    } catch (Exception e) {
      throw wrap(e);
    }
  }

  private Object get(int columnIndex, Class<?> type) throws SQLException
  {
    return convert(value(columnIndex), type);
  }

  /** The 1-based position of the column of that label (or name), in any case. */
  static int find(ColumnInfo[] columns, String label) throws SQLException
  {
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].getLabel().equalsIgnoreCase(label)) return i + 1;
    }
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].getName().equalsIgnoreCase(label)) return i + 1;
    }
    throw new SQLException("There is no column named " + label + ".");
  }

  /**
   * Once the end has been seen the cursor is never asked again. A cursor exception propagates
   * wrapped and leaves after unset.
   */
  public boolean next() throws SQLException
  {
    checkOpen();
    try {
      if (!this.after && this.cursor.next()) {
        this.row++;
        return true;
      }
    } catch (Exception e) {
      throw wrap(e);
    }
    this.after = true;
    return false;
  }

  /**
   * The closed flag is set before the cursor is closed, so the set stays closed even when
   * cursor.close() fails, and a second close() does nothing.
   */
  public void close() throws SQLException
  {
    if (!this.closed) {
      this.closed = true;
      try {
        this.cursor.close();
      } catch (Exception e) {
        throw wrap(e);
      }
    }
  }

  public boolean isClosed() throws SQLException { return this.closed; }
  public boolean wasNull() throws SQLException { return this.wasNull; }
  public int findColumn(String columnLabel) throws SQLException { return find(this.columns, columnLabel); }
  public ResultSetMetaData getMetaData() throws SQLException { return new BaseResultSetMetaData(this.columns); }
  public Statement getStatement() throws SQLException { return this.statement; }

  public String getString(int columnIndex) throws SQLException { return (String)get(columnIndex, String.class); }
  /**
   * A null value gives false here and 0 in the numeric getters below; use wasNull() to tell them
   * from real values.
   */
  public boolean getBoolean(int columnIndex) throws SQLException { Boolean v = (Boolean)get(columnIndex, Boolean.class); return v != null && v.booleanValue(); }
  public byte getByte(int columnIndex) throws SQLException { Byte v = (Byte)get(columnIndex, Byte.class); return v == null ? 0 : v.byteValue(); }
  public short getShort(int columnIndex) throws SQLException { Short v = (Short)get(columnIndex, Short.class); return v == null ? 0 : v.shortValue(); }
  public int getInt(int columnIndex) throws SQLException { Integer v = (Integer)get(columnIndex, Integer.class); return v == null ? 0 : v.intValue(); }
  public long getLong(int columnIndex) throws SQLException { Long v = (Long)get(columnIndex, Long.class); return v == null ? 0 : v.longValue(); }
  public float getFloat(int columnIndex) throws SQLException { Float v = (Float)get(columnIndex, Float.class); return v == null ? 0 : v.floatValue(); }
  public double getDouble(int columnIndex) throws SQLException { Double v = (Double)get(columnIndex, Double.class); return v == null ? 0 : v.doubleValue(); }
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException { return (BigDecimal)get(columnIndex, BigDecimal.class); }
  /**
   * Rounds half up, so 2.345 with scale 2 gives 2.35.
   */
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { BigDecimal v = getBigDecimal(columnIndex); return v == null ? null : v.setScale(scale, RoundingMode.HALF_UP); }
  public byte[] getBytes(int columnIndex) throws SQLException { return (byte[])get(columnIndex, byte[].class); }
  public Date getDate(int columnIndex) throws SQLException { return (Date)get(columnIndex, Date.class); }
  public Time getTime(int columnIndex) throws SQLException { return (Time)get(columnIndex, Time.class); }
  public Timestamp getTimestamp(int columnIndex) throws SQLException { return (Timestamp)get(columnIndex, Timestamp.class); }
  /**
   * The Calendar is ignored; text without an offset is read in the JVM's default time zone by
   * timestamp().
   */
  public Date getDate(int columnIndex, Calendar cal) throws SQLException { return getDate(columnIndex); }
  public Time getTime(int columnIndex, Calendar cal) throws SQLException { return getTime(columnIndex); }
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { return getTimestamp(columnIndex); }
  /**
   * Returns the value as the cursor gives it, without conversion, except that a DateValue becomes
   * a Timestamp.
   */
  public Object getObject(int columnIndex) throws SQLException { return value(columnIndex); }
  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { return getObject(columnIndex); }
  /**
   * Converts with convert(), then casts to the requested class.
   */
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { return type.cast(get(columnIndex, type)); }
  public String getNString(int columnIndex) throws SQLException { return getString(columnIndex); }
  public InputStream getBinaryStream(int columnIndex) throws SQLException { byte[] v = getBytes(columnIndex); return v == null ? null : new ByteArrayInputStream(v); }
  /**
   * ASCII encoding replaces characters outside ASCII with '?', as String.getBytes does for
   * unmappable characters.
   */
  public InputStream getAsciiStream(int columnIndex) throws SQLException { String v = getString(columnIndex); return v == null ? null : new ByteArrayInputStream(v.getBytes(StandardCharsets.US_ASCII)); }
  public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw unsupported("getUnicodeStream"); }
  public Reader getCharacterStream(int columnIndex) throws SQLException { String v = getString(columnIndex); return v == null ? null : new StringReader(v); }
  public Reader getNCharacterStream(int columnIndex) throws SQLException { return getCharacterStream(columnIndex); }
  public Ref getRef(int columnIndex) throws SQLException { throw unsupported("Ref"); }
  public Blob getBlob(int columnIndex) throws SQLException { throw unsupported("Blob"); }
  public Clob getClob(int columnIndex) throws SQLException { throw unsupported("Clob"); }
  public Array getArray(int columnIndex) throws SQLException { throw unsupported("Array"); }
  public URL getURL(int columnIndex) throws SQLException { throw unsupported("URL"); }
  public RowId getRowId(int columnIndex) throws SQLException { throw unsupported("RowId"); }
  public NClob getNClob(int columnIndex) throws SQLException { throw unsupported("NClob"); }
  public SQLXML getSQLXML(int columnIndex) throws SQLException { throw unsupported("SQLXML"); }

  /**
   * Each getter by label looks the position up again through find(); the result is not cached.
   */
  public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
  public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
  public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
  public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
  public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
  public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
  public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
  public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
  public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return getBigDecimal(findColumn(columnLabel), scale); }
  public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }
  public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
  public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
  public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
  public Date getDate(String columnLabel, Calendar cal) throws SQLException { return getDate(findColumn(columnLabel)); }
  public Time getTime(String columnLabel, Calendar cal) throws SQLException { return getTime(findColumn(columnLabel)); }
  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
  public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }
  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(columnLabel)); }
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return getObject(findColumn(columnLabel), type); }
  public String getNString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
  public InputStream getBinaryStream(String columnLabel) throws SQLException { return getBinaryStream(findColumn(columnLabel)); }
  public InputStream getAsciiStream(String columnLabel) throws SQLException { return getAsciiStream(findColumn(columnLabel)); }
  public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw unsupported("getUnicodeStream"); }
  public Reader getCharacterStream(String columnLabel) throws SQLException { return getCharacterStream(findColumn(columnLabel)); }
  public Reader getNCharacterStream(String columnLabel) throws SQLException { return getCharacterStream(findColumn(columnLabel)); }
  public Ref getRef(String columnLabel) throws SQLException { throw unsupported("Ref"); }
  public Blob getBlob(String columnLabel) throws SQLException { throw unsupported("Blob"); }
  public Clob getClob(String columnLabel) throws SQLException { throw unsupported("Clob"); }
  public Array getArray(String columnLabel) throws SQLException { throw unsupported("Array"); }
  public URL getURL(String columnLabel) throws SQLException { throw unsupported("URL"); }
  public RowId getRowId(String columnLabel) throws SQLException { throw unsupported("RowId"); }
  public NClob getNClob(String columnLabel) throws SQLException { throw unsupported("NClob"); }
  public SQLXML getSQLXML(String columnLabel) throws SQLException { throw unsupported("SQLXML"); }

  /**
   * Returns 0 before the first row and after the last row, and the current 1-based row number
   * otherwise.
   */
  public int getRow() throws SQLException { return this.after ? 0 : this.row; }
  public boolean isBeforeFirst() throws SQLException { return this.row == 0 && !this.after; }
  /**
   * Requires at least one row read, so an empty result is never reported as after the last row,
   * and also not as before the first once next() has returned false.
   */
  public boolean isAfterLast() throws SQLException { return this.after && this.row > 0; }
  public boolean isFirst() throws SQLException { return this.row == 1 && !this.after; }
  /**
   * Telling whether the current row is the last one would require reading ahead on the cursor.
   */
  public boolean isLast() throws SQLException { throw unsupported("isLast on a forward-only result set"); }
  public void beforeFirst() throws SQLException { throw new SQLException("The result set is forward-only."); }
  public void afterLast() throws SQLException { throw new SQLException("The result set is forward-only."); }
  public boolean first() throws SQLException { throw new SQLException("The result set is forward-only."); }
  public boolean last() throws SQLException { throw new SQLException("The result set is forward-only."); }
  public boolean absolute(int row) throws SQLException { throw new SQLException("The result set is forward-only."); }
  public boolean relative(int rows) throws SQLException { throw new SQLException("The result set is forward-only."); }
  public boolean previous() throws SQLException { throw new SQLException("The result set is forward-only."); }
  /**
   * Only FETCH_FORWARD is accepted; any other direction is refused.
   */
  public void setFetchDirection(int direction) throws SQLException { if (direction != FETCH_FORWARD) throw new SQLException("The result set is forward-only."); }
  public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }
  /**
   * The fetch size hint is ignored apart from the open check, and getFetchSize always reports 0.
   */
  public void setFetchSize(int rows) throws SQLException { checkOpen(); }
  public int getFetchSize() throws SQLException { return 0; }
  public int getType() throws SQLException { return TYPE_FORWARD_ONLY; }
  public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }
  public int getHoldability() throws SQLException { return HOLD_CURSORS_OVER_COMMIT; }
  public String getCursorName() throws SQLException { throw unsupported("Named cursors"); }
  /**
   * Warnings are never collected, so there is always none and clearing them does nothing.
   */
  public SQLWarning getWarnings() throws SQLException { return null; }
  public void clearWarnings() throws SQLException { }
  public boolean rowUpdated() throws SQLException { return false; }
  public boolean rowInserted() throws SQLException { return false; }
  public boolean rowDeleted() throws SQLException { return false; }

  /**
   * Every update method throws SQLFeatureNotSupportedException, in line with the CONCUR_READ_ONLY
   * concurrency reported above.
   */
  public void updateNull(int columnIndex) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateByte(int columnIndex, byte x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateShort(int columnIndex, short x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateInt(int columnIndex, int x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateLong(int columnIndex, long x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateFloat(int columnIndex, float x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateDouble(int columnIndex, double x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateString(int columnIndex, String x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateDate(int columnIndex, Date x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateTime(int columnIndex, Time x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateObject(int columnIndex, Object x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateRef(int columnIndex, Ref x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBlob(int columnIndex, Blob x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateClob(int columnIndex, Clob x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateArray(int columnIndex, Array x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateRowId(int columnIndex, RowId x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateNString(int columnIndex, String nString) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateNClob(int columnIndex, NClob nClob) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateClob(int columnIndex, Reader reader) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateNull(String columnLabel) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateByte(String columnLabel, byte x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateShort(String columnLabel, short x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateInt(String columnLabel, int x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateLong(String columnLabel, long x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateFloat(String columnLabel, float x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateDouble(String columnLabel, double x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateString(String columnLabel, String x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateDate(String columnLabel, Date x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateTime(String columnLabel, Time x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateObject(String columnLabel, Object x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateRef(String columnLabel, Ref x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBlob(String columnLabel, Blob x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateClob(String columnLabel, Clob x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateArray(String columnLabel, Array x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateRowId(String columnLabel, RowId x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateNString(String columnLabel, String nString) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateNClob(String columnLabel, NClob nClob) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateClob(String columnLabel, Reader reader) throws SQLException { throw unsupported("Updating a result set"); }
  public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw unsupported("Updating a result set"); }
  public void insertRow() throws SQLException { throw unsupported("Updating a result set"); }
  public void updateRow() throws SQLException { throw unsupported("Updating a result set"); }
  public void deleteRow() throws SQLException { throw unsupported("Updating a result set"); }
  public void refreshRow() throws SQLException { throw unsupported("Updating a result set"); }
  public void cancelRowUpdates() throws SQLException { throw unsupported("Updating a result set"); }
  public void moveToInsertRow() throws SQLException { throw unsupported("Updating a result set"); }
  public void moveToCurrentRow() throws SQLException { throw unsupported("Updating a result set"); }

  /**
   * Unwraps only to an interface or class this object already implements; nothing is wrapped
   * underneath.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw new SQLException("Cannot unwrap to " + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
