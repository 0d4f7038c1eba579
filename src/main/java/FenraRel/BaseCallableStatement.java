/*
 * Keeps one list of positional values and one table of named values, filled by the setters and
 * sent with every execution until clearParameters. Each run closes the previous result first, then
 * holds either a BaseResultSet or an update count, never both. The output getters go through out,
 * which reads the same result set that getResultSet hands back, so reading outputs and iterating
 * rows share one cursor position. getParameterMetaData finds the called procedure's name in the
 * SQL text and looks it up in the connection's catalog. Batches, LOBs, named cursors and cancel
 * throw through BaseResultSet.unsupported, while hints such as fetch size and timeout are accepted
 * and dropped.
 */
package FenraRel;

import cdata.jdbc.googlecloudstorage.GoogleCloudStorageCallableParameterMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The driver's Statement, PreparedStatement and CallableStatement in one: each execution hands
 * the SQL text, the ? values in order and the named values of a procedure call to
 * ConnectionImpl.execute. A call's output values are the first row of its result, read by column
 * position or name; reading them moves that result onto its first row. Results are always
 * forward-only and read-only, whatever type, concurrency and holdability were asked for.
 */
public class BaseCallableStatement implements CallableStatement
{
  /**
   * Finds the procedure name in a call: an optional "{", an optional "? =", then call, exec or
   * execute, capturing up to whitespace, "(", "}" or ";". For "{? = call [dbo].[GetItems](?)}" the
   * group is "[dbo].[GetItems]".
   */
  private static final Pattern CALL = Pattern.compile("^\\s*\\{?\\s*(?:\\?\\s*=\\s*)?(?:call|exec|execute)\\s+([^\\s(};]+)", Pattern.CASE_INSENSITIVE);

  /**
   * Filled by a cast in the constructor, so any ConnectionInitializer that is not a ConnectionImpl
   * fails there with ClassCastException.
   */
  private final ConnectionImpl connection;
  /**
   * SQL given at prepare time and run by the no-argument execute methods; the string overloads run
   * their own SQL but still send this statement's parameters.
   */
  private final String sql;
  /**
   * Positional values, where element 0 holds ? number 1; it grows on demand in set and keeps its
   * values across executions.
   */
  private final ArrayList<Object> parameters = new ArrayList<Object>();
  /**
   * Named values of a procedure call; Hashtable keys are case-sensitive, so "Id" and "id" are two
   * separate entries.
   */
  private final Hashtable<String, Object> namedParameters = new Hashtable<String, Object>();
  /**
   * Row limit handed to each execution; it stays 0 until setMaxRows changes it.
   */
  private int maxRows;
  private boolean closed;
  /**
   * Rows of the last run, or null after an update, closeResult or close.
   */
  private BaseResultSet resultSet;
  /**
   * -1 means there is no update count: nothing has run yet, or the last run gave rows.
   */
  private int updateCount = -1;

  public BaseCallableStatement(String sql, ConnectionInitializer connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    this.sql = sql;
    // The type, concurrency and holdability arguments are not stored; the getters below report
    // fixed values.
    this.connection = (ConnectionImpl)connection;
  }

  private void checkOpen() throws SQLException
  {
    if (this.closed) {
      throw new SQLException("The statement is closed.");
    }
  }

  /** Runs the SQL; true when it gave rows (then in getResultSet), false for an update count. */
  private boolean run(String sql) throws SQLException
  {
    checkOpen();
    if (sql == null) {
      throw new SQLException("The statement has no SQL to run.");
    }
    // Closing the previous result before running means a caller who still holds an older ResultSet
    // from this statement finds it closed.
    closeResult();
    try {
      // The positional list is copied into an array for the call; the named table is passed as it
      // is.
      RowCursor cursor = this.connection.execute(sql, this.parameters.toArray(), this.namedParameters, this.maxRows);
      // A cursor with at least one column counts as a result set even when it has no rows.
      // Otherwise its affected-record count becomes the update count, and the cursor is closed
      // here because no result set will own it.
      if (cursor.getColumns().length > 0) {
        this.resultSet = new BaseResultSet(cursor, this);
        return true;
      }
      this.updateCount = cursor.getRecordsAffected();
      cursor.close();
      return false;
    } catch (Exception e) {
      // Checked and unchecked failures alike come out as SQLException through BaseResultSet.wrap.
      throw BaseResultSet.wrap(e);
    }
  }

  private void closeResult() throws SQLException
  {
    // Reset first, so getUpdateCount reads -1 whenever no update has just run.
    this.updateCount = -1;
    if (this.resultSet != null) {
      BaseResultSet rs = this.resultSet;
      // The field is cleared before close, so the statement no longer holds the result even if
      // close throws.
      this.resultSet = null;
      rs.close();
    }
  }

  private ResultSet query(String sql) throws SQLException
  {
    // An update run through this path still leaves its count in updateCount before the exception
    // is thrown.
    if (!run(sql)) {
      throw new SQLException("The statement did not return a result set.");
    }
    return this.resultSet;
  }

  /** The update count, or 0 for a call that answered with rows (kept for its output values). */
  private int update(String sql) throws SQLException
  {
    return run(sql) ? 0 : this.updateCount;
  }

  private void set(int parameterIndex, Object value) throws SQLException
  {
    checkOpen();
    // Indexes are 1-based; 0 or a negative index throws before the list is touched.
    if (parameterIndex < 1) {
      throw new SQLException("Parameter index " + parameterIndex + " is out of range.");
    }
    // Gaps fill with null: setting index 3 on an empty list adds three nulls and then stores into
    // the third, so ? 1 and ? 2 are sent as null until they are set.
    while (this.parameters.size() < parameterIndex) {
      this.parameters.add(null);
    }
    this.parameters.set(parameterIndex - 1, value);
  }

  /** A named value of a procedure call; a null value leaves the parameter out. */
  private void set(String parameterName, Object value) throws SQLException
  {
    checkOpen();
    // Hashtable accepts no null values, so a null goes through remove instead of put; setting the
    // same name again replaces the earlier value.
    if (value == null) {
      this.namedParameters.remove(parameterName);
    } else {
      this.namedParameters.put(parameterName, value);
    }
  }

  private static byte[] bytes(InputStream x, long length) throws SQLException
  {
    try {
      // A negative length, as passed by the setters that take none, reads to the end of the
      // stream; otherwise readNBytes stops at length bytes or at the end of the stream, whichever
      // comes first. A null stream gives a null value.
      return x == null ? null : length < 0 ? x.readAllBytes() : x.readNBytes((int)length);
    } catch (IOException e) {
      throw BaseResultSet.wrap(e);
    }
  }

  private static String text(Reader x, long length) throws SQLException
  {
    if (x == null) {
      return null;
    }
    StringBuilder text = new StringBuilder();
    char[] buffer = new char[8192];
    int n;
    try {
      // Each read asks only for what is still missing, so with length 10000 the first read asks
      // for 8192 chars and the second for 1808; the loop also stops when read returns -1 or 0.
      while ((length < 0 || text.length() < length) && (n = x.read(buffer, 0, length < 0 ? buffer.length : (int)Math.min(buffer.length, length - text.length()))) > 0) {
        text.append(buffer, 0, n);
      }
    } catch (IOException e) {
      throw BaseResultSet.wrap(e);
    }
    return text.toString();
  }

  private static String ascii(InputStream x, long length) throws SQLException
  {
    byte[] b = bytes(x, length);
    // The bytes are decoded as US-ASCII, so bytes above 127 become the Unicode replacement
    // character.
    return b == null ? null : new String(b, StandardCharsets.US_ASCII);
  }

  /** The call's result on its first row, whose columns are the output values. */
  private BaseResultSet out() throws SQLException
  {
    checkOpen();
    // With no rows held, because nothing has run, the run was an update, or getMoreResults closed
    // the result, there are no outputs to read.
    if (this.resultSet == null) {
      throw new SQLException("The call returned no output values.");
    }
    // Only a cursor still before its first row is advanced; once it is on row 1, later calls read
    // that same row without moving. A result already past its last row is returned as it is, and
    // next() returning false means an empty result, which throws.
    if (this.resultSet.getRow() == 0 && !this.resultSet.isAfterLast() && !this.resultSet.next()) {
      throw new SQLException("The call returned no rows.");
    }
    return this.resultSet;
  }

  public ResultSet executeQuery(String sql) throws SQLException { return query(sql); }
  public int executeUpdate(String sql) throws SQLException { return update(sql); }
  public boolean execute(String sql) throws SQLException { return run(sql); }
  public ResultSet executeQuery() throws SQLException { return query(this.sql); }
  public int executeUpdate() throws SQLException { return update(this.sql); }
  public boolean execute() throws SQLException { return run(this.sql); }
  /**
   * The int count from update widens to long.
   */
  public long executeLargeUpdate(String sql) throws SQLException { return update(sql); }
  public long executeLargeUpdate() throws SQLException { return update(this.sql); }
  /**
   * The generated-key arguments are ignored, so these run exactly like executeUpdate(String) and
   * execute(String).
   */
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { return update(sql); }
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { return update(sql); }
  public int executeUpdate(String sql, String[] columnNames) throws SQLException { return update(sql); }
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { return run(sql); }
  public boolean execute(String sql, int[] columnIndexes) throws SQLException { return run(sql); }
  public boolean execute(String sql, String[] columnNames) throws SQLException { return run(sql); }
  public ResultSet getGeneratedKeys() throws SQLException { throw BaseResultSet.unsupported("Generated keys"); }

  public ResultSet getResultSet() throws SQLException { checkOpen(); return this.resultSet; }
  public int getUpdateCount() throws SQLException { checkOpen(); return this.updateCount; }
  public long getLargeUpdateCount() throws SQLException { return getUpdateCount(); }
  /**
   * Closes the current result and always returns false; because closeResult sets the count to -1,
   * getUpdateCount then shows that no results remain.
   */
  public boolean getMoreResults() throws SQLException { checkOpen(); closeResult(); return false; }
  public boolean getMoreResults(int current) throws SQLException { return getMoreResults(); }
  /**
   * The new limit applies from the next execution; results already open keep the rows they have.
   */
  public void setMaxRows(int max) throws SQLException { checkOpen(); if (max < 0) throw new SQLException("The row limit cannot be negative."); this.maxRows = max; }
  public int getMaxRows() throws SQLException { checkOpen(); return this.maxRows; }
  /**
   * Values above Integer.MAX_VALUE are clamped, so 5000000000 becomes 2147483647.
   */
  public void setLargeMaxRows(long max) throws SQLException { setMaxRows((int)Math.min(max, Integer.MAX_VALUE)); }
  public long getLargeMaxRows() throws SQLException { return getMaxRows(); }
  /**
   * A second close does nothing.
   */
  public void close() throws SQLException { if (!this.closed) { closeResult(); this.closed = true; } }
  public boolean isClosed() throws SQLException { return this.closed; }
  public Connection getConnection() throws SQLException { checkOpen(); return this.connection.getConnection(); }
  public int getResultSetType() throws SQLException { return ResultSet.TYPE_FORWARD_ONLY; }
  public int getResultSetConcurrency() throws SQLException { return ResultSet.CONCUR_READ_ONLY; }
  public int getResultSetHoldability() throws SQLException { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  /**
   * Fetch direction, fetch size, field size, timeout, escape processing and pooling are accepted
   * on an open statement and then dropped; their getters report fixed values.
   */
  public void setFetchDirection(int direction) throws SQLException { checkOpen(); }
  public int getFetchDirection() throws SQLException { return ResultSet.FETCH_FORWARD; }
  public void setFetchSize(int rows) throws SQLException { checkOpen(); }
  public int getFetchSize() throws SQLException { return 0; }
  public void setMaxFieldSize(int max) throws SQLException { checkOpen(); }
  public int getMaxFieldSize() throws SQLException { return 0; }
  public void setQueryTimeout(int seconds) throws SQLException { checkOpen(); }
  public int getQueryTimeout() throws SQLException { return 0; }
  public void setEscapeProcessing(boolean enable) throws SQLException { checkOpen(); }
  public void setPoolable(boolean poolable) throws SQLException { checkOpen(); }
  public boolean isPoolable() throws SQLException { return false; }
  /**
   * closeOnCompletion, named cursors and cancel all throw; isCloseOnCompletion always reports
   * false.
   */
  public void closeOnCompletion() throws SQLException { throw BaseResultSet.unsupported("closeOnCompletion"); }
  public boolean isCloseOnCompletion() throws SQLException { return false; }
  public void setCursorName(String name) throws SQLException { throw BaseResultSet.unsupported("Named cursors"); }
  public void cancel() throws SQLException { throw BaseResultSet.unsupported("cancel"); }
  /**
   * No warnings are ever kept, so this is always null and clearing does nothing.
   */
  public SQLWarning getWarnings() throws SQLException { return null; }
  public void clearWarnings() throws SQLException { }
  /**
   * Batches are refused in every form, including clearBatch.
   */
  public void addBatch(String sql) throws SQLException { throw BaseResultSet.unsupported("Batches"); }
  public void addBatch() throws SQLException { throw BaseResultSet.unsupported("Batches"); }
  public void clearBatch() throws SQLException { throw BaseResultSet.unsupported("Batches"); }
  public int[] executeBatch() throws SQLException { throw BaseResultSet.unsupported("Batches"); }

  /**
   * Metadata comes from the current result, so it is null before any run and after an update.
   */
  public ResultSetMetaData getMetaData() throws SQLException { checkOpen(); return this.resultSet == null ? null : this.resultSet.getMetaData(); }

  /** The inputs of the procedure this statement calls, when the catalog knows it. */
  public ParameterMetaData getParameterMetaData() throws SQLException
  {
    checkOpen();
    // Null SQL text is matched as "", which finds no call.
    Matcher call = CALL.matcher(this.sql == null ? "" : this.sql);
    ProcedureDefinition procedure = null;
    if (call.find()) {
      // Square brackets, double quotes and backticks are removed, and only the part after the last
      // dot is looked up: "[dbo].[GetItems]" becomes "dbo.GetItems" and then "GetItems".
      String name = call.group(1).replaceAll("[\\[\\]\"`]", "");
      try {
        procedure = this.connection.getProcedure(name.substring(name.lastIndexOf('.') + 1));
      } catch (Exception e) {
        throw BaseResultSet.wrap(e);
      }
    }
    // SQL that is not a call and a call the catalog does not know both end here.
    if (procedure == null) {
      throw BaseResultSet.unsupported("Parameter metadata of a statement other than a procedure call");
    }
    return new GoogleCloudStorageCallableParameterMetaData(procedure);
  }

  /**
   * Clears positional and named values together; otherwise set values carry into every later
   * execution.
   */
  public void clearParameters() throws SQLException { checkOpen(); this.parameters.clear(); this.namedParameters.clear(); }
  public void setNull(int parameterIndex, int sqlType) throws SQLException { set(parameterIndex, null); }
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { set(parameterIndex, null); }
  public void setBoolean(int parameterIndex, boolean x) throws SQLException { set(parameterIndex, Boolean.valueOf(x)); }
  /**
   * Bytes and shorts are widened and stored as Integer.
   */
  public void setByte(int parameterIndex, byte x) throws SQLException { set(parameterIndex, Integer.valueOf(x)); }
  public void setShort(int parameterIndex, short x) throws SQLException { set(parameterIndex, Integer.valueOf(x)); }
  public void setInt(int parameterIndex, int x) throws SQLException { set(parameterIndex, Integer.valueOf(x)); }
  public void setLong(int parameterIndex, long x) throws SQLException { set(parameterIndex, Long.valueOf(x)); }
  /**
   * Going through Float.toString keeps the decimal the caller wrote, so 0.1f is stored as 0.1
   * rather than 0.10000000149011612.
   */
  public void setFloat(int parameterIndex, float x) throws SQLException { set(parameterIndex, Double.valueOf(Float.toString(x))); }
  public void setDouble(int parameterIndex, double x) throws SQLException { set(parameterIndex, Double.valueOf(x)); }
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { set(parameterIndex, x); }
  public void setString(int parameterIndex, String x) throws SQLException { set(parameterIndex, x); }
  public void setNString(int parameterIndex, String x) throws SQLException { set(parameterIndex, x); }
  public void setBytes(int parameterIndex, byte[] x) throws SQLException { set(parameterIndex, x); }
  public void setDate(int parameterIndex, Date x) throws SQLException { set(parameterIndex, x); }
  public void setTime(int parameterIndex, Time x) throws SQLException { set(parameterIndex, x); }
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { set(parameterIndex, x); }
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { set(parameterIndex, x); }
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { set(parameterIndex, x); }
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { set(parameterIndex, x); }
  public void setObject(int parameterIndex, Object x) throws SQLException { set(parameterIndex, x); }
  /**
   * The value is converted now to the Java class of the target SQL type; the four-argument form
   * ignores scale or length.
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { set(parameterIndex, BaseResultSet.convert(x, BaseResultSet.javaClass(targetSqlType))); }
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException { setObject(parameterIndex, x, targetSqlType); }
  /**
   * Stream and reader setters read the input at call time and store the resulting text or bytes,
   * so the stream need not stay open until execution.
   */
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { set(parameterIndex, ascii(x, -1)); }
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { set(parameterIndex, ascii(x, length)); }
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { set(parameterIndex, ascii(x, length)); }
  /**
   * Unicode streams, refs, LOBs, arrays, URLs, row ids and SQLXML are refused for positional
   * parameters.
   */
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw BaseResultSet.unsupported("setUnicodeStream"); }
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { set(parameterIndex, bytes(x, -1)); }
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { set(parameterIndex, bytes(x, length)); }
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { set(parameterIndex, bytes(x, length)); }
  public void setCharacterStream(int parameterIndex, Reader x) throws SQLException { set(parameterIndex, text(x, -1)); }
  public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException { set(parameterIndex, text(x, length)); }
  public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException { set(parameterIndex, text(x, length)); }
  public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException { set(parameterIndex, text(x, -1)); }
  public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException { set(parameterIndex, text(x, length)); }
  public void setRef(int parameterIndex, Ref x) throws SQLException { throw BaseResultSet.unsupported("Ref"); }
  public void setBlob(int parameterIndex, Blob x) throws SQLException { throw BaseResultSet.unsupported("Blob"); }
  public void setBlob(int parameterIndex, InputStream x) throws SQLException { throw BaseResultSet.unsupported("Blob"); }
  public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException { throw BaseResultSet.unsupported("Blob"); }
  public void setClob(int parameterIndex, Clob x) throws SQLException { throw BaseResultSet.unsupported("Clob"); }
  public void setClob(int parameterIndex, Reader x) throws SQLException { throw BaseResultSet.unsupported("Clob"); }
  public void setClob(int parameterIndex, Reader x, long length) throws SQLException { throw BaseResultSet.unsupported("Clob"); }
  public void setNClob(int parameterIndex, NClob x) throws SQLException { throw BaseResultSet.unsupported("NClob"); }
  public void setNClob(int parameterIndex, Reader x) throws SQLException { throw BaseResultSet.unsupported("NClob"); }
  public void setNClob(int parameterIndex, Reader x, long length) throws SQLException { throw BaseResultSet.unsupported("NClob"); }
  public void setArray(int parameterIndex, Array x) throws SQLException { throw BaseResultSet.unsupported("Array"); }
  public void setURL(int parameterIndex, URL x) throws SQLException { throw BaseResultSet.unsupported("URL"); }
  public void setRowId(int parameterIndex, RowId x) throws SQLException { throw BaseResultSet.unsupported("RowId"); }
  public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException { throw BaseResultSet.unsupported("SQLXML"); }

  /**
   * The named setters mirror the positional ones; setNull removes the name, so the call runs
   * without that parameter.
   */
  public void setNull(String parameterName, int sqlType) throws SQLException { set(parameterName, null); }
  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { set(parameterName, null); }
  public void setBoolean(String parameterName, boolean x) throws SQLException { set(parameterName, Boolean.valueOf(x)); }
  public void setByte(String parameterName, byte x) throws SQLException { set(parameterName, Integer.valueOf(x)); }
  public void setShort(String parameterName, short x) throws SQLException { set(parameterName, Integer.valueOf(x)); }
  public void setInt(String parameterName, int x) throws SQLException { set(parameterName, Integer.valueOf(x)); }
  public void setLong(String parameterName, long x) throws SQLException { set(parameterName, Long.valueOf(x)); }
  public void setFloat(String parameterName, float x) throws SQLException { set(parameterName, Double.valueOf(Float.toString(x))); }
  public void setDouble(String parameterName, double x) throws SQLException { set(parameterName, Double.valueOf(x)); }
  public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { set(parameterName, x); }
  public void setString(String parameterName, String x) throws SQLException { set(parameterName, x); }
  public void setNString(String parameterName, String x) throws SQLException { set(parameterName, x); }
  public void setBytes(String parameterName, byte[] x) throws SQLException { set(parameterName, x); }
  public void setDate(String parameterName, Date x) throws SQLException { set(parameterName, x); }
  public void setTime(String parameterName, Time x) throws SQLException { set(parameterName, x); }
  public void setTimestamp(String parameterName, Timestamp x) throws SQLException { set(parameterName, x); }
  public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { set(parameterName, x); }
  public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { set(parameterName, x); }
  public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { set(parameterName, x); }
  public void setObject(String parameterName, Object x) throws SQLException { set(parameterName, x); }
  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { set(parameterName, BaseResultSet.convert(x, BaseResultSet.javaClass(targetSqlType))); }
  public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { setObject(parameterName, x, targetSqlType); }
  public void setAsciiStream(String parameterName, InputStream x) throws SQLException { set(parameterName, ascii(x, -1)); }
  public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { set(parameterName, ascii(x, length)); }
  public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { set(parameterName, ascii(x, length)); }
  public void setBinaryStream(String parameterName, InputStream x) throws SQLException { set(parameterName, bytes(x, -1)); }
  public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException { set(parameterName, bytes(x, length)); }
  public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { set(parameterName, bytes(x, length)); }
  public void setCharacterStream(String parameterName, Reader x) throws SQLException { set(parameterName, text(x, -1)); }
  public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException { set(parameterName, text(x, length)); }
  public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException { set(parameterName, text(x, length)); }
  public void setNCharacterStream(String parameterName, Reader x) throws SQLException { set(parameterName, text(x, -1)); }
  public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException { set(parameterName, text(x, length)); }
  public void setBlob(String parameterName, Blob x) throws SQLException { throw BaseResultSet.unsupported("Blob"); }
  public void setBlob(String parameterName, InputStream x) throws SQLException { throw BaseResultSet.unsupported("Blob"); }
  public void setBlob(String parameterName, InputStream x, long length) throws SQLException { throw BaseResultSet.unsupported("Blob"); }
  public void setClob(String parameterName, Clob x) throws SQLException { throw BaseResultSet.unsupported("Clob"); }
  public void setClob(String parameterName, Reader x) throws SQLException { throw BaseResultSet.unsupported("Clob"); }
  public void setClob(String parameterName, Reader x, long length) throws SQLException { throw BaseResultSet.unsupported("Clob"); }
  public void setNClob(String parameterName, NClob x) throws SQLException { throw BaseResultSet.unsupported("NClob"); }
  public void setNClob(String parameterName, Reader x) throws SQLException { throw BaseResultSet.unsupported("NClob"); }
  public void setNClob(String parameterName, Reader x, long length) throws SQLException { throw BaseResultSet.unsupported("NClob"); }
  public void setURL(String parameterName, URL x) throws SQLException { throw BaseResultSet.unsupported("URL"); }
  public void setRowId(String parameterName, RowId x) throws SQLException { throw BaseResultSet.unsupported("RowId"); }
  public void setSQLXML(String parameterName, SQLXML x) throws SQLException { throw BaseResultSet.unsupported("SQLXML"); }

  /**
   * Registration only checks that the statement is open; output values come from the result's
   * columns whatever type is registered.
   */
  public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException { checkOpen(); }
  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException { checkOpen(); }
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException { checkOpen(); }
  public void registerOutParameter(String parameterName, int sqlType) throws SQLException { checkOpen(); }
  public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { checkOpen(); }
  public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { checkOpen(); }
  /**
   * False when there is no result; otherwise the result's own flag for the last value read.
   */
  public boolean wasNull() throws SQLException { return this.resultSet != null && this.resultSet.wasNull(); }

  /**
   * Positional getters read column parameterIndex of the first row, so output n is the n-th
   * column.
   */
  public String getString(int parameterIndex) throws SQLException { return out().getString(parameterIndex); }
  public boolean getBoolean(int parameterIndex) throws SQLException { return out().getBoolean(parameterIndex); }
  public byte getByte(int parameterIndex) throws SQLException { return out().getByte(parameterIndex); }
  public short getShort(int parameterIndex) throws SQLException { return out().getShort(parameterIndex); }
  public int getInt(int parameterIndex) throws SQLException { return out().getInt(parameterIndex); }
  public long getLong(int parameterIndex) throws SQLException { return out().getLong(parameterIndex); }
  public float getFloat(int parameterIndex) throws SQLException { return out().getFloat(parameterIndex); }
  public double getDouble(int parameterIndex) throws SQLException { return out().getDouble(parameterIndex); }
  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException { return out().getBigDecimal(parameterIndex); }
  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException { return out().getBigDecimal(parameterIndex, scale); }
  public byte[] getBytes(int parameterIndex) throws SQLException { return out().getBytes(parameterIndex); }
  public Date getDate(int parameterIndex) throws SQLException { return out().getDate(parameterIndex); }
  public Time getTime(int parameterIndex) throws SQLException { return out().getTime(parameterIndex); }
  public Timestamp getTimestamp(int parameterIndex) throws SQLException { return out().getTimestamp(parameterIndex); }
  /**
   * The Calendar and type-map arguments are ignored.
   */
  public Date getDate(int parameterIndex, Calendar cal) throws SQLException { return out().getDate(parameterIndex); }
  public Time getTime(int parameterIndex, Calendar cal) throws SQLException { return out().getTime(parameterIndex); }
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { return out().getTimestamp(parameterIndex); }
  public Object getObject(int parameterIndex) throws SQLException { return out().getObject(parameterIndex); }
  public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException { return out().getObject(parameterIndex); }
  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { return out().getObject(parameterIndex, type); }
  /**
   * The N-variants read through the same string and reader getters.
   */
  public String getNString(int parameterIndex) throws SQLException { return out().getString(parameterIndex); }
  public Reader getCharacterStream(int parameterIndex) throws SQLException { return out().getCharacterStream(parameterIndex); }
  public Reader getNCharacterStream(int parameterIndex) throws SQLException { return out().getCharacterStream(parameterIndex); }
  public Ref getRef(int parameterIndex) throws SQLException { throw BaseResultSet.unsupported("Ref"); }
  public Blob getBlob(int parameterIndex) throws SQLException { throw BaseResultSet.unsupported("Blob"); }
  public Clob getClob(int parameterIndex) throws SQLException { throw BaseResultSet.unsupported("Clob"); }
  public NClob getNClob(int parameterIndex) throws SQLException { throw BaseResultSet.unsupported("NClob"); }
  public Array getArray(int parameterIndex) throws SQLException { throw BaseResultSet.unsupported("Array"); }
  public URL getURL(int parameterIndex) throws SQLException { throw BaseResultSet.unsupported("URL"); }
  public RowId getRowId(int parameterIndex) throws SQLException { throw BaseResultSet.unsupported("RowId"); }
  public SQLXML getSQLXML(int parameterIndex) throws SQLException { throw BaseResultSet.unsupported("SQLXML"); }

  /**
   * Named getters read the column whose name matches the parameter name.
   */
  public String getString(String parameterName) throws SQLException { return out().getString(parameterName); }
  public boolean getBoolean(String parameterName) throws SQLException { return out().getBoolean(parameterName); }
  public byte getByte(String parameterName) throws SQLException { return out().getByte(parameterName); }
  public short getShort(String parameterName) throws SQLException { return out().getShort(parameterName); }
  public int getInt(String parameterName) throws SQLException { return out().getInt(parameterName); }
  public long getLong(String parameterName) throws SQLException { return out().getLong(parameterName); }
  public float getFloat(String parameterName) throws SQLException { return out().getFloat(parameterName); }
  public double getDouble(String parameterName) throws SQLException { return out().getDouble(parameterName); }
  public BigDecimal getBigDecimal(String parameterName) throws SQLException { return out().getBigDecimal(parameterName); }
  public byte[] getBytes(String parameterName) throws SQLException { return out().getBytes(parameterName); }
  public Date getDate(String parameterName) throws SQLException { return out().getDate(parameterName); }
  public Time getTime(String parameterName) throws SQLException { return out().getTime(parameterName); }
  public Timestamp getTimestamp(String parameterName) throws SQLException { return out().getTimestamp(parameterName); }
  public Date getDate(String parameterName, Calendar cal) throws SQLException { return out().getDate(parameterName); }
  public Time getTime(String parameterName, Calendar cal) throws SQLException { return out().getTime(parameterName); }
  public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { return out().getTimestamp(parameterName); }
  public Object getObject(String parameterName) throws SQLException { return out().getObject(parameterName); }
  public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException { return out().getObject(parameterName); }
  public <T> T getObject(String parameterName, Class<T> type) throws SQLException { return out().getObject(parameterName, type); }
  public String getNString(String parameterName) throws SQLException { return out().getString(parameterName); }
  public Reader getCharacterStream(String parameterName) throws SQLException { return out().getCharacterStream(parameterName); }
  public Reader getNCharacterStream(String parameterName) throws SQLException { return out().getCharacterStream(parameterName); }
  public Ref getRef(String parameterName) throws SQLException { throw BaseResultSet.unsupported("Ref"); }
  public Blob getBlob(String parameterName) throws SQLException { throw BaseResultSet.unsupported("Blob"); }
  public Clob getClob(String parameterName) throws SQLException { throw BaseResultSet.unsupported("Clob"); }
  public NClob getNClob(String parameterName) throws SQLException { throw BaseResultSet.unsupported("NClob"); }
  public Array getArray(String parameterName) throws SQLException { throw BaseResultSet.unsupported("Array"); }
  public URL getURL(String parameterName) throws SQLException { throw BaseResultSet.unsupported("URL"); }
  public RowId getRowId(String parameterName) throws SQLException { throw BaseResultSet.unsupported("RowId"); }
  public SQLXML getSQLXML(String parameterName) throws SQLException { throw BaseResultSet.unsupported("SQLXML"); }

  /**
   * Only this object itself can be unwrapped; any interface it does not implement throws.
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
