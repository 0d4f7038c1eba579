/*
 * Runs SELECT queries and metadata calls. Most tests share one bucket that seed() fills once with
 * three objects: two under folder/ and top.txt. Each bucket appears as a schema whose Objects
 * table lists its objects, next to the Information schema with tables such as Buckets, AllObjects
 * and BucketACLs. One test builds a second bucket of 1001 objects to force paging. Another reads
 * the log at Verbosity 2 to see which conditions are sent to the service and which the driver
 * checks on the returned rows.
 */
package cdata.jdbc.googlecloudstorage;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SelectTest
{
  static String bucket;

  @BeforeAll
  static void seed() throws Exception
  {
    bucket = StandIn.bucket("sel");
    StandIn.upload(bucket, "folder/a.txt", "aaa");
    StandIn.upload(bucket, "folder/b.txt", "bb");
    StandIn.upload(bucket, "top.txt", "t");
  }

  /**
   * Drains the result set from its current position onward, so rows already read with next() are
   * not included.
   */
  static List<String> column(ResultSet rs, String name) throws SQLException
  {
    List<String> values = new ArrayList<String>();
    while (rs.next()) {
      values.add(rs.getString(name));
    }
    return values;
  }

  @Test
  void bucketsAndTheObjectsOfABucketSchema() throws Exception
  {
    Connection conn = StandIn.connect("");
    assertTrue(column(conn.createStatement().executeQuery("SELECT Name FROM Buckets"), "Name").contains(bucket));
    ResultSet rs = conn.createStatement().executeQuery("SELECT Name, Size, Updated FROM [" + bucket + "].[Objects]");
    assertTrue(rs.next());
    assertEquals("folder/a.txt", rs.getString("Name"));
    // Size comes back as a Long: 3 for the text aaa.
    assertEquals(3L, rs.getObject("Size"));
    assertTrue(rs.getObject("Updated") instanceof Timestamp);
    // column() continues after the row read above, so it counts the remaining two of the three
    // objects.
    assertEquals(2, column(rs, "Name").size());
    PreparedStatement ps = conn.prepareStatement("SELECT Name FROM [Information].[AllObjects] WHERE Bucket = ?");
    ps.setString(1, bucket);
    // AllObjects filtered by Bucket returns all three objects of the seeded bucket.
    assertEquals(3, column(ps.executeQuery(), "Name").size());
  }

  @Test
  void prefixLikeIsSentAndOtherConditionsRunOnTheClient() throws Exception
  {
    Path log = Files.createTempFile("select", ".log");
    Connection conn = StandIn.connect("Logfile=" + log + ";Verbosity=2");
    // A LIKE with only a trailing % becomes the prefix parameter of the listing request.
    ResultSet rs = conn.createStatement().executeQuery("SELECT Name FROM [" + bucket + "].[Objects] WHERE Name LIKE 'folder/%'");
    assertEquals(List.of("folder/a.txt", "folder/b.txt"), column(rs, "Name"));
    assertTrue(Files.readString(log).contains("prefix=folder%2F"), "the prefix goes to the service");
    // Only Name is selected, so the fields mask asks for items(name) plus nextPageToken for
    // paging.
    assertTrue(Files.readString(log).contains("fields=items%28name%29%2CnextPageToken"), "the selected columns are the fields mask");
    rs = conn.createStatement().executeQuery("SELECT Name FROM [" + bucket + "].[Objects] WHERE Name = 'folder/a.txt'");
    assertEquals(List.of("folder/a.txt"), column(rs, "Name"), "a partly sent operator is checked again");
    // Neither Size < 3 nor a LIKE with a leading % can be a prefix, so both are checked on the
    // returned rows. Only folder/b.txt has size under 3 and a b in its name.
    rs = conn.createStatement().executeQuery("SELECT Name FROM [" + bucket + "].[Objects] WHERE Size < 3 AND Name LIKE '%b%'");
    assertEquals(List.of("folder/b.txt"), column(rs, "Name"));
    // The literal may stand on the left side of the comparison.
    rs = conn.createStatement().executeQuery("SELECT Name FROM [" + bucket + "].[Objects] WHERE 'no date' = Updated");
    assertEquals(List.of(), column(rs, "Name"), "a value that is no date equals no date");
  }

  @Test
  void everyPageIsReadAndMaxRowsStopsEarly() throws Exception
  {
    String big = StandIn.bucket("pages");
    // 1001 objects is one more than the 1000 the JSON API lists per page at most, so the listing
    // needs a second page. The uploads run in parallel to shorten the seeding.
    java.util.stream.IntStream.range(0, 1001).parallel().forEach(i -> {
      try {
        StandIn.upload(big, "o" + i, "");
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    Connection conn = StandIn.connect("");
    assertEquals(1001, column(conn.createStatement().executeQuery("SELECT Name FROM [" + big + "].[Objects]"), "Name").size());
    // MaxRows=1 on the connection and TOP 2 in the query each cut the listing short.
    assertEquals(1, column(StandIn.connect("MaxRows=1").createStatement().executeQuery("SELECT Name FROM [" + big + "].[Objects]"), "Name").size());
    assertEquals(2, column(conn.createStatement().executeQuery("SELECT TOP 2 Name FROM [" + big + "].[Objects]"), "Name").size());
  }

  @Test
  void aclRowsComeFromTheSubRepeatElement() throws Exception
  {
    // Each ACL entry of the bucket becomes a row, and the Bucket filter value fills that column in
    // each row.
    ResultSet rs = StandIn.connect("").createStatement().executeQuery("SELECT Entity, Role, Bucket FROM BucketACLs WHERE Bucket = '" + bucket + "'");
    assertTrue(rs.next());
    assertNotNull(rs.getString("Entity"));
    assertEquals(bucket, rs.getString("Bucket"));
  }

  @Test
  void selectStarGivesTheSameRowsAsNamingTheColumns() throws Exception
  {
    Connection conn = StandIn.connect("");
    String where = " FROM [" + bucket + "].[ObjectACLs] WHERE Object = 'top.txt'";
    List<String> named = column(conn.createStatement().executeQuery("SELECT Entity, Object" + where), "Entity");
    assertFalse(named.isEmpty());
    // SELECT * must give the same entities, in the same order, as naming the columns.
    assertEquals(named, column(conn.createStatement().executeQuery("SELECT *" + where), "Entity"));
  }

  @Test
  void testConnectionUsesTheToken() throws Exception
  {
    ((GoogleCloudStorageConnection)StandIn.connect("")).testConnection();
    // A wrong access token makes testConnection fail with the service's 401 status in the message.
    GoogleCloudStorageConnection refused = (GoogleCloudStorageConnection)java.sql.DriverManager.getConnection("jdbc:googlecloudstorage:ProjectId=p;OAuthAccessToken=wrong");
    Exception e = assertThrows(Exception.class, refused::testConnection);
    assertTrue(e.getMessage().contains("401"), e.getMessage());
  }

  @Test
  void metadataListsSchemasTablesColumnsKeysAndProcedures() throws Exception
  {
    // Buckets= limits the bucket schemas to the one named, so getSchemas gives exactly Information
    // and that bucket.
    DatabaseMetaData md = StandIn.connect("Buckets=" + bucket).getMetaData();
    assertEquals(List.of("Information", bucket), column(md.getSchemas(), "TABLE_SCHEM"));
    // Bucket% matches BucketACLs first, and the tables in Information report the type VIEW.
    ResultSet tables = md.getTables(null, "Information", "Bucket%", null);
    assertTrue(tables.next());
    assertEquals("BucketACLs", tables.getString("TABLE_NAME"));
    assertEquals("VIEW", tables.getString("TABLE_TYPE"));
    // Objects in a bucket schema reports the type TABLE.
    assertTrue(column(md.getTables(null, bucket, "%", new String[] { "TABLE" }), "TABLE_NAME").contains("Objects"));
    ResultSet columns = md.getColumns(null, bucket, "Objects", "Size");
    assertTrue(columns.next());
    assertEquals(java.sql.Types.BIGINT, columns.getInt("DATA_TYPE"));
    assertEquals(List.of("Id"), column(md.getPrimaryKeys(null, "Information", "Buckets"), "COLUMN_NAME"));
    ResultSet keys = md.getImportedKeys(null, "Information", "Buckets");
    // The imported-keys result still has the standard columns, with FKCOLUMN_NAME at position 8,
    // though it has no rows.
    assertEquals("FKCOLUMN_NAME", keys.getMetaData().getColumnName(8));
    assertFalse(keys.next(), "the tables have no foreign keys");
    // getTypeInfo lists exactly these six types in this order.
    assertEquals(List.of("BIGINT", "INTEGER", "VARCHAR", "BOOLEAN", "DATE", "TIMESTAMP"), column(md.getTypeInfo(), "TYPE_NAME"));
    List<String> procedures = column(md.getProcedures(null, null, "%"), "PROCEDURE_NAME");
    assertTrue(procedures.contains("UploadObject"));
    assertFalse(procedures.contains("SYS_CLEARMETADATACACHE"), "hidden procedures are left out");
    // getProcedureColumns lists a procedure's parameters by name.
    assertTrue(column(md.getProcedureColumns(null, null, "DownloadObject", "%"), "COLUMN_NAME").contains("LocalFolderPath"));
  }

  @Test
  void unknownNamesAndBadSqlAreNamedInTheError() throws Exception
  {
    Connection conn = StandIn.connect("");
    // An unknown table, an unknown column and a misspelled keyword each fail with the offending
    // word in the message.
    assertTrue(assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("SELECT * FROM Buckettes")).getMessage().contains("Buckettes"));
    assertTrue(assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("SELECT Nmae FROM Buckets")).getMessage().contains("Nmae"));
    assertTrue(assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("SELEC * FROM Buckets")).getMessage().contains("SELEC"));
  }
}
