package cdata.jdbc.googlecloudstorage;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

class DmlTest
{
  /**
   * The Name column of the result, in order.
   */
  static List<String> names(Connection conn, String sql) throws SQLException
  {
    return SelectTest.column(conn.createStatement().executeQuery(sql), "Name");
  }

  @Test
  void deleteRemovesTheObjectNamedByItsKeyColumns() throws Exception
  {
    String bucket = StandIn.bucket("del");
    StandIn.upload(bucket, "a.txt", "a");
    StandIn.upload(bucket, "b.txt", "b");
    Connection conn = StandIn.connect("");
    // Objects are deleted only through their key columns in the WHERE clause.
    assertEquals(1, conn.createStatement().executeUpdate("DELETE FROM [" + bucket + "].[Objects] WHERE Name = 'a.txt'"));
    // AllObjects spans buckets, so Bucket as well as Name identifies the object.
    PreparedStatement ps = conn.prepareStatement("DELETE FROM AllObjects WHERE Bucket = ? AND Name = ?");
    ps.setString(1, bucket);
    ps.setString(2, "b.txt");
    assertEquals(1, ps.executeUpdate());
    assertEquals(List.of(), names(conn, "SELECT Name FROM [" + bucket + "].[Objects]"));
    // A non-key column refuses the whole DELETE, and the message names the column.
    SQLException e = assertThrows(SQLException.class, () -> conn.createStatement().executeUpdate("DELETE FROM [" + bucket + "].[Objects] WHERE Size = 1"));
    assertTrue(e.getMessage().contains("'Size' can't be used in Delete statements"), e.getMessage());
  }

  @Test
  void deleteRefusesAKeyComparedOtherwiseThanWithEquals() throws Exception
  {
    String bucket = StandIn.bucket("dlike");
    StandIn.upload(bucket, "pre", "p");
    StandIn.upload(bucket, "prefix.txt", "p");
    Connection conn = StandIn.connect("");
    // LIKE on a key would match both "pre" and "prefix.txt", and it is refused.
    SQLException e = assertThrows(SQLException.class, () -> conn.createStatement().executeUpdate("DELETE FROM [" + bucket + "].[Objects] WHERE Name LIKE 'pre%'"));
    assertTrue(e.getMessage().contains("'Name' can only be compared with ="), e.getMessage());
    assertEquals(List.of("pre", "prefix.txt"), names(conn, "SELECT Name FROM [" + bucket + "].[Objects]"));
    // Each extra non-key condition is refused even next to a key equality, and the message quotes
    // it.
    for (String where : List.of("Name = 'pre' AND Size IN (100, 200)", "Name = 'pre' AND ContentType IS NULL")) {
      e = assertThrows(SQLException.class, () -> conn.createStatement().executeUpdate("DELETE FROM [" + bucket + "].[Objects] WHERE " + where));
      assertTrue(e.getMessage().contains(where), e.getMessage());
    }
    // Nothing was deleted by the refused statements.
    assertEquals(List.of("pre", "prefix.txt"), names(conn, "SELECT Name FROM [" + bucket + "].[Objects]"));
  }

  @Test
  void deleteOfAVersionLeavesTheOthers() throws Exception
  {
    String bucket = StandIn.bucket("ver");
    // Versioning has to be on before both uploads so that two generations of v.txt exist.
    StandIn.send("PATCH", "https://storage.googleapis.com/storage/v1/b/" + bucket, "{\"versioning\":{\"enabled\":true}}");
    StandIn.upload(bucket, "v.txt", "one");
    StandIn.upload(bucket, "v.txt", "two!");
    Connection conn = StandIn.connect("");
    ResultSet rs = conn.createStatement().executeQuery("SELECT Generation, Size FROM [" + bucket + "].[ObjectVersions] WHERE Name = 'v.txt'");
    // The first row listed is the older generation ("one", 3 bytes). Only the 4-byte "two!"
    // remains after it is deleted.
    assertTrue(rs.next());
    long first = rs.getLong("Generation");
    assertEquals(1, conn.createStatement().executeUpdate("DELETE FROM [" + bucket + "].[ObjectVersions] WHERE Name = 'v.txt' AND Generation = " + first));
    rs = conn.createStatement().executeQuery("SELECT Generation, Size FROM [" + bucket + "].[ObjectVersions] WHERE Name = 'v.txt'");
    assertTrue(rs.next());
    assertEquals(4L, rs.getLong("Size"));
    assertFalse(rs.next());
  }

  @Test
  void managedFoldersAreInsertedAndDeleted() throws Exception
  {
    String bucket = StandIn.bucket("mf");
    // Managed folders need uniform bucket-level access on the bucket.
    StandIn.send("PATCH", "https://storage.googleapis.com/storage/v1/b/" + bucket, "{\"iamConfiguration\":{\"uniformBucketLevelAccess\":{\"enabled\":true}}}");
    Connection conn = StandIn.connect("");
    Statement st = conn.createStatement();
    assertEquals(1, st.executeUpdate("INSERT INTO [" + bucket + "].[ManagedFolders] (Name) VALUES ('f1/')"));
    assertEquals(1, st.executeUpdate("INSERT INTO AllManagedFolders (Bucket, Name) VALUES ('" + bucket + "', 'f2/')"));
    // SCOPE_IDENTITY gives the key of the last insert as bucket/name.
    ResultSet id = st.executeQuery("SELECT SCOPE_IDENTITY()");
    assertTrue(id.next());
    assertEquals(bucket + "/f2/", id.getString(1), "the key of the row just inserted");
    assertEquals(List.of("f1/", "f2/"), names(conn, "SELECT Name FROM [" + bucket + "].[ManagedFolders]"));
    // Id is made by the service and cannot be inserted.
    SQLException e = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO [" + bucket + "].[ManagedFolders] (Name, Id) VALUES ('f3/', 'x')"));
    assertTrue(e.getMessage().contains("'Id' can't be used in Insert statements"), e.getMessage());
    assertEquals(1, st.executeUpdate("DELETE FROM [" + bucket + "].[ManagedFolders] WHERE Name = 'f1/'"));
    assertEquals(List.of("f2/"), names(conn, "SELECT Name FROM [" + bucket + "].[ManagedFolders]"));
  }
}
