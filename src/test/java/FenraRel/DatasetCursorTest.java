/*
 * Tests how rows reach callers through dataset cursors: a driver query read to its end, a
 * DelegatingCursorFactory over a CursorProvider with a fixed schema-only answer, and several
 * query-planning classes called directly with their expected results.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A statement's rows come from the dataset cursor of its reader; the factory of such cursors. */
class DatasetCursorTest
{
  @Test
  @Timeout(60)
  void rowsComeInBatchesAndStopAfterTheLast() throws Exception
  {
    // Reads the column catalog through the driver's URL form; sys_tablecolumns is expected to hold
    // more than 100 rows.
    ResultSet rs = java.sql.DriverManager.getConnection("jdbc:googlecloudstorage:ProjectId=p;OAuthAccessToken=t;Buckets=a")
      .createStatement().executeQuery("SELECT ColumnName FROM sys_tablecolumns");
    int count = 0;
    while (rs.next()) {
      count++;
    }
    assertTrue(count > 100, "more rows than one batch");
    // The reader is read once: past its end the cursor does not reopen it.
    assertFalse(rs.next());
  }

  @Test
  void theProvidersSchemaOnlyFlagDecidesOverTheCallers() throws Exception
  {
    // The provider reports schema only, so no row comes back although the caller passed false; in
    // the reverse case the row "a" still comes back.
    assertNull(factory(true).createIterator(null, null, false).next());
    assertEquals("a", factory(false).createIterator(null, null, true).next().getColumn(0).getValue());
  }

  private static DelegatingCursorFactory factory(final boolean schemaOnly)
  {
    return new DelegatingCursorFactory(new CursorProvider() {
      public Cursor createCursor(ExecutionUnit unit) { return new ReaderCursor(oneRow()); }
      public boolean isSchemaOnly() { return schemaOnly; }
    }, null, null);
  }

  private static RowCursor oneRow()
  {
    return new RowCursor() {
      private boolean read;
      // True on the first call only: the assignment sets read and yields true, and after that
      // !read is false.
      public boolean next() { return !this.read && (this.read = true); }
      public ColumnInfo[] getColumns() { return new ColumnInfo[] { new ColumnInfo("Name", Types.VARCHAR, 10) }; }
      public int getFieldCount() { return 1; }
      public Object getValue(int column) { return "a"; }
      public Object getConvertedValue(int column, int type) { return "a"; }
      public void close() {}
    };
  }

  /** Parts of a planner and optimiser this engine does not have, called directly. */
  @Test
  void plannerParts() throws Exception
  {
    List<FilterCriteria> and = new ArrayList<FilterCriteria>();
    new FilterCriteria(true, "a = 1 OR b = 2", null, false, null).intersectInto(new FilterCriteria(true, "c = 3", null, false, null), and, null);
    // Each side's where clause is wrapped in parentheses before the AND, which keeps the OR inside
    // its group.
    assertEquals("(a = 1 OR b = 2) AND (c = 3)", and.get(0).getWhereClause());
    assertTrue(new FilterCriteria(true, "x = 1", false, false, null).negate(null).isTrue());

    ToggleableFunction f = new ToggleableFunction(true, SqlStatement.parse("SELECT Name FROM Buckets", null), null, ResultRequest.create("c", "s", "t").build());
    assertEquals("SELECT Name FROM Buckets", f.appendSql(new StringBuilder()).toString());
    assertEquals("", f.getColumn(0, 0).getSchemaName());
    assertTrue(((ToggleableFunction)f.copy()).isStrict());

    JobMatchingVisitor visitor = new JobMatchingVisitor(null);
    // The visitor accepts a request for sys_tables in the Information schema and refuses one for
    // Buckets in the same schema.
    assertTrue(visitor.visit(ResultRequest.create(null, "Information", "sys_tables").build()));
    assertFalse(visitor.visit(ResultRequest.create(null, "Information", "Buckets").build()));

    // A named table is derived, so StorageQuery looks none of its columns up in the catalog.
    assertTrue(new NamedTable(null, "t", 0, 0).isDerived());
  }
}
