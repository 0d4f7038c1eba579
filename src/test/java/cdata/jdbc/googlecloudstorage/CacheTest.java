package cdata.jdbc.googlecloudstorage;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Reads through AutoCache, then answers the same query offline from the cache after the service
 * has lost an object.
 */
class CacheTest
{
  @Test
  void offlineAnswersFromTheRowsAutoCacheWrote() throws Exception
  {
    String bucket = StandIn.bucket("cache");
    StandIn.upload(bucket, "a.txt", "aaa");
    StandIn.upload(bucket, "b.txt", "b");
    String location = Files.createTempDirectory("cache").toString();
    Connection conn = StandIn.connect("AutoCache=true;CacheLocation=" + location);
    // The same query runs twice so that rows read twice still count once in the cache.
    for (int i = 0; i < 2; i++) {
      assertEquals(List.of("a.txt", "b.txt"), DmlTest.names(conn, "SELECT Name FROM [" + bucket + "].[Objects]"));
    }
    conn.close();
    // The object is gone from the service, so a.txt can only come back from the cache.
    StandIn.send("DELETE", "https://storage.googleapis.com/storage/v1/b/" + bucket + "/o/a.txt", "");

    Connection offline = StandIn.connect("Offline=true;CacheLocation=" + location);
    // Sizes are 3 and 1, so only a.txt passes Size > 1.
    ResultSet rs = offline.createStatement().executeQuery("SELECT Name, Size FROM [" + bucket + "].[Objects] WHERE Size > 1");
    assertTrue(rs.next());
    assertEquals("a.txt", rs.getString("Name"));
    assertEquals(3L, rs.getObject("Size"));
    assertFalse(rs.next(), "a row read twice is cached once");
    // The cache is an H2 database named GoogleCloudStorage under CacheLocation; its status table
    // counts 2 cached rows for the table.
    PreparedStatement status = DriverManager.getConnection("jdbc:h2:" + location + "/GoogleCloudStorage")
      .prepareStatement("SELECT ROW_COUNT FROM CDATA_SYNC_STATUS WHERE JOB_NAME = 'AutoCache' AND TABLE_NAME = ?");
    status.setString(1, bucket + ".Objects");
    rs = status.executeQuery();
    assertTrue(rs.next());
    assertEquals(2L, rs.getLong(1));
    offline.close();
  }
}
