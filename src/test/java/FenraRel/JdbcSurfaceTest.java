/*
 * Drives BaseResultSet, BaseConnection, Statement and CallableStatement over canned RowCursor
 * data, so the JDBC layer is checked without any storage backend. The first test reads typed
 * values, labels and null flags from two rows. The second overrides ConnectionImpl.execute to
 * record the SQL, the positional and named parameters and the row limit. It returns either an
 * update count or a one-row result.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class JdbcSurfaceTest {
   /** Canned rows; a reader without columns stands for an update count. */
   static class Rows implements RowCursor {
      final ColumnInfo[] columns; final Object[][] rows; final int affected; int at = -1;
      Rows(ColumnInfo[] columns, Object[][] rows, int affected) { this.columns = columns; this.rows = rows; this.affected = affected; }
      /**
       * at starts at -1, so the first next selects row 0; past the last row next returns false,
       * and at keeps growing.
       */
      public boolean next() { return ++at < rows.length; }
      public ColumnInfo[] getColumns() { return columns; }
      public Object getValue(int column) { return rows[at][column]; }
      /**
       * The requested type is ignored, so every conversion the tests observe happens above the
       * cursor.
       */
      public Object getConvertedValue(int column, int type) { return getValue(column); }
      public int getColumnCount() { return columns.length; }
      public int getRecordsAffected() { return affected; }
      public void close() { }
   }

   static ColumnInfo column(String name, int type) { return new ColumnInfo(name, type, 0); }

   @Test
   void valuesConvertAndAreFoundByLabel() throws SQLException {
      ColumnInfo[] columns = { column("Name", Types.VARCHAR), column("Size", Types.BIGINT), column("Updated", Types.VARCHAR), column("Flag", Types.VARCHAR) };
      Object[][] rows = { { "a.txt", Long.valueOf(1024), "2024-05-01T10:00:00.5Z", "1" }, { null, null, "12.50", "no" } };
      ResultSet rs = new BaseResultSet(new Rows(columns, rows, -1), null);
      assertTrue(rs.next());
      // Column labels match whatever their case: "SIZE", "size" and "updated" all resolve.
      assertEquals("1024", rs.getString("SIZE"));
      assertEquals(1024, rs.getInt(2));
      assertEquals(1024.0, rs.getDouble("size"));
      assertEquals(Timestamp.from(java.time.Instant.parse("2024-05-01T10:00:00.5Z")), rs.getTimestamp("updated"));
      assertTrue(rs.getBoolean(4));
      assertEquals("a.txt", new String(rs.getBytes(1)));
      assertEquals(4, rs.findColumn("flag"));
      assertThrows(SQLException.class, () -> rs.findColumn("Missing"));
      assertTrue(rs.next());
      // A null value reads as 0 and sets wasNull; the BigDecimal read that follows clears it
      // again.
      assertEquals(0, rs.getLong(2));
      assertTrue(rs.wasNull());
      assertNull(rs.getString(1));
      assertEquals(new BigDecimal("12.50"), rs.getBigDecimal(3));
      assertFalse(rs.wasNull());
      // "12.50" read as an int gives 12, so the fraction is dropped.
      assertEquals(12, rs.getInt(3));
      // "no" is refused as a boolean, while "1" in the first row read as true.
      assertThrows(SQLException.class, () -> rs.getBoolean(4));
      assertFalse(rs.next());
      assertEquals("BIGINT", rs.getMetaData().getColumnTypeName(2));
   }

   @Test
   void statementsPassTheirValuesAndReadCountsAndOutputs() throws SQLException {
      // One-element holders let the anonymous ConnectionImpl hand back what execute saw.
      final Object[][] seen = new Object[1][];
      final Hashtable<String, Object> named = new Hashtable<String, Object>();
      ConnectionImpl impl = new ConnectionImpl(null) {
         public RowCursor execute(String sql, Object[] parameters, Hashtable<String, Object> namedParameters, int maxRows) {
            seen[0] = new Object[] { sql, Arrays.asList(parameters), Integer.valueOf(maxRows) };
            named.putAll(namedParameters);
            // DELETE gets no columns and 3 affected rows, which execute reports as false with
            // update count 3 and no result set; any other SQL gets one Success row.
            return sql.startsWith("DELETE") ? new Rows(new ColumnInfo[0], new Object[0][], 3)
               : new Rows(new ColumnInfo[] { column("Success", Types.BOOLEAN) }, new Object[][] { { "true" } }, -1);
         }
         public ProcedureDefinition getProcedure(String name) {
            return "CopyObject".equals(name) ? new ProcedureDefinition(name, new ColumnInfo[] { column("Bucket", Types.VARCHAR) }, null) : null;
         }
      };
      Connection conn = new BaseConnection(impl);
      Statement st = conn.createStatement();
      st.setMaxRows(5);
      assertFalse(st.execute("DELETE FROM Objects WHERE Name = 'a'"));
      assertEquals(3, st.getUpdateCount());
      assertNull(st.getResultSet());
      assertEquals(Integer.valueOf(5), seen[0][2]);
      assertSame(conn, st.getConnection());

      // Placeholder 1 is never set, so it reaches execute as null. The value set by the name
      // Bucket lands in the named table, not the positional list.
      CallableStatement call = conn.prepareCall("{call [CopyObject](?, ?)}");
      call.setString(2, "b.txt");
      call.setString("Bucket", "photos");
      assertEquals(0, call.executeUpdate());
      assertEquals(Arrays.asList(null, "b.txt"), seen[0][1]);
      assertEquals("photos", named.get("Bucket"));
      // The output is read by name from the returned row, again regardless of case.
      assertTrue(call.getBoolean("success"));
      assertEquals("true", call.getString(1));
      ParameterMetaData pmd = call.getParameterMetaData();
      // The count is 1, matching the single column the getProcedure override describes, not the
      // two placeholders in the call text.
      assertEquals(1, pmd.getParameterCount());
      assertEquals(ParameterMetaData.parameterModeIn, pmd.getParameterMode(1));
   }
}
