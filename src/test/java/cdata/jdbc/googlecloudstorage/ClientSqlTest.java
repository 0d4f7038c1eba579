package cdata.jdbc.googlecloudstorage;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The client's part of queries, on the columns of the Objects table (sys_tablecolumns, read without the service). */
class ClientSqlTest
{
  static final String COLUMNS = " FROM sys_tablecolumns WHERE TableName = 'Objects' AND SchemaName = 'a'";

  /**
   * Runs the query on a new connection, so nothing carries over between calls.
   */
  static List<String> rows(String sql) throws SQLException
  {
    return rows(connect().createStatement().executeQuery(sql));
  }

  static Connection connect() throws SQLException
  {
    return DriverManager.getConnection("jdbc:googlecloudstorage:ProjectId=p;OAuthAccessToken=t;Buckets=a");
  }

  /**
   * Each row is one string of its columns joined by "|"; a SQL NULL prints as "null".
   */
  static List<String> rows(ResultSet rs) throws SQLException
  {
    List<String> rows = new ArrayList<String>();
    while (rs.next()) {
      StringBuilder row = new StringBuilder();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
        row.append(i > 1 ? "|" : "").append(rs.getObject(i));
      }
      rows.add(row.toString());
    }
    return rows;
  }

  @Test
  void whereTheServiceCannotApply() throws Exception
  {
    // Only the client can apply IN, LIKE, NOT and IS NOT NULL on these metadata columns; Id is
    // left out as the key.
    assertEquals(List.of("Generation", "MetaGeneration", "TemporaryHold", "EventBasedHold", "Size", "ComponentCount"),
      rows("SELECT ColumnName" + COLUMNS + " AND (SystemDataType IN ('long', 'integer') OR ColumnName LIKE '%Hold') AND NOT IsKey = true AND Description IS NOT NULL"));
    // AND binds before OR. Bucket fails ColumnName > 'H'. Id is kept either way, and the CASE
    // tests IsKey before the type.
    assertEquals(List.of("Id|key", "Name|other", "Size|number"),
      rows("SELECT ColumnName, CASE WHEN IsKey = true THEN 'key' WHEN SystemDataType = 'long' THEN 'number' ELSE 'other' END" + COLUMNS
        + " AND (ColumnName IN ('Id', 'Name', 'Size', 'Bucket') AND ColumnName NOT LIKE 'x%' AND ColumnName > 'H' OR ColumnName = 'Id')"));
  }

  @Test
  void orderByColumnsWithNullsFirst() throws Exception
  {
    // NULL keys sort first under DESC, so the two T names lead and are ordered by ColumnName. Then
    // come Updated and CustomTime in descending order. Size is dropped by the datetime filter.
    assertEquals(List.of("TimeCreated|null", "TimeDeleted|null", "Updated|Updated", "CustomTime|CustomTime"),
      rows("SELECT ColumnName, CASE WHEN ColumnName LIKE 'T%' THEN NULL ELSE ColumnName END AS k" + COLUMNS
        + " AND ColumnName IN ('Updated', 'TimeDeleted', 'CustomTime', 'TimeCreated', 'Size') AND SystemDataType = 'datetime' ORDER BY k DESC, ColumnName"));
    assertEquals(List.of("string|Bucket", "string|CacheControl", "string|Etag", "long|Generation", "long|Size"),
      rows("SELECT SystemDataType, ColumnName" + COLUMNS + " AND ColumnName IN ('Size', 'Etag', 'Generation', 'CacheControl', 'Bucket') ORDER BY SystemDataType DESC, ColumnName"));
  }

  @Test
  void groupByWithAggregates() throws Exception
  {
    // STRING_AGG keeps the table's column order, not name order. AVG(ASCII) for long is
    // (71+77+83)/3 = 77.0, for boolean (84+69)/2 = 76.5, and for integer 67.
    assertEquals(List.of("long|3|Generation|Size|Generation;MetaGeneration;Size|77.0", "boolean|2|EventBasedHold|TemporaryHold|TemporaryHold;EventBasedHold|76.5", "integer|1|ComponentCount|ComponentCount|ComponentCount|67.0"),
      rows("SELECT SystemDataType, COUNT(*) AS n, MIN(ColumnName), MAX(ColumnName), STRING_AGG(ColumnName, ';'), AVG(ASCII(ColumnName))" + COLUMNS
        + " AND SystemDataType IN ('long', 'boolean', 'integer') GROUP BY SystemDataType ORDER BY n DESC"));
    // With no matching rows the aggregates still give one row: COUNT is 0 and MAX is null.
    assertEquals(List.of("0|null"), rows("SELECT COUNT(ColumnName), MAX(ColumnName)" + COLUMNS + " AND ColumnName = 'none'"));
  }

  @Test
  void scalarAndWindowFunctions() throws Exception
  {
    // ASCII > 70 drops EventBasedHold (69). ROW_NUMBER runs in descending name order within each
    // type.
    ResultSet rs = connect().createStatement().executeQuery("SELECT ColumnName, ASCII(ColumnName), ISNULL(NULL, ColumnName), ROW_NUMBER() OVER (PARTITION BY SystemDataType ORDER BY ColumnName DESC) AS rn"
      + COLUMNS + " AND SystemDataType IN ('long', 'boolean') AND ASCII(ColumnName) > 70 ORDER BY SystemDataType, rn");
    // ASCII returns INTEGER, not the text type of its argument.
    assertEquals(java.sql.Types.INTEGER, rs.getMetaData().getColumnType(2));
    // Ordered by type and then rn: boolean has only TemporaryHold; long numbers Size 1,
    // MetaGeneration 2, Generation 3.
    assertEquals(List.of("TemporaryHold|84|TemporaryHold|1", "Size|83|Size|1", "MetaGeneration|77|MetaGeneration|2", "Generation|71|Generation|3"), rows(rs));
  }

  @Test
  void limitTopAndParameters() throws Exception
  {
    assertEquals(List.of("Bucket", "CacheControl"), rows("SELECT TOP 2 ColumnName" + COLUMNS + " ORDER BY ColumnName"));
    // ASCII = 84 keeps names starting with 'T', and LIMIT stops at two. The timestamp parameter is
    // compared with text.
    PreparedStatement ps = connect().prepareStatement("SELECT ColumnName" + COLUMNS + " AND ColumnName LIKE ? AND ASCII(ColumnName) = ? AND ? > '2024-01-01T00:00:00Z' LIMIT ?");
    ps.setString(1, "%Time%");
    ps.setInt(2, 84);
    ps.setTimestamp(3, Timestamp.valueOf("2024-06-01 00:00:00"));
    ps.setInt(4, 2);
    assertEquals(List.of("TimeCreated", "TimeDeleted"), rows(ps.executeQuery()));
    // A timestamp before the literal makes the condition false for every row, so the result is
    // empty.
    ps.setTimestamp(3, Timestamp.valueOf("2023-06-01 00:00:00"));
    assertEquals(List.of(), rows(ps.executeQuery()));
  }

  @Test
  void unknownFunctionsAndWrongArgumentCountsAreNamed() throws Exception
  {
    // The function name is the text before '(', and each error message has to contain it. MAX(*)
    // and the wrong argument counts fail just as an unknown name does.
    for (String call : new String[] { "NOSUCH(ColumnName)", "ASCII(ColumnName, 1)", "ISNULL(ColumnName)", "STRING_AGG(ColumnName)", "MAX(*)" }) {
      String name = call.substring(0, call.indexOf('('));
      SQLException e = assertThrows(SQLException.class, () -> rows("SELECT " + call + COLUMNS));
      assertTrue(e.getMessage().contains(name), e.getMessage());
    }
  }

  @Test
  void booleansCompareWithTrueAndFalseTextAsTruthValues() throws Exception
  {
    // The text 'true' compares as a truth value with the boolean IsKey.
    assertEquals(List.of("Id"), rows("SELECT ColumnName" + COLUMNS + " AND IsKey = 'true'"));
    // Text that is neither true nor false matches nothing, and no error is raised.
    assertEquals(List.of(), rows("SELECT ColumnName" + COLUMNS + " AND IsKey IN ('maybe')"));
  }

  @Test
  void distinctIsRefusedByName() throws Exception
  {
    SQLException e = assertThrows(SQLException.class, () -> rows("SELECT DISTINCT SystemDataType" + COLUMNS));
    assertTrue(e.getMessage().contains("DISTINCT"), e.getMessage());
  }

  @Test
  void objectsOfDifferentSizesTypesAndDatesOnTheStandIn() throws Exception
  {
    String bucket = StandIn.bucket("csql");
    StandIn.upload(bucket, "a.txt", "aaaa", "text/plain");
    StandIn.upload(bucket, "b.png", "bb", "image/png");
    // The sleeps put 'between' strictly after b.png's upload and before c.png's, at millisecond
    // resolution.
    Thread.sleep(20);
    Timestamp between = new Timestamp(System.currentTimeMillis());
    Thread.sleep(20);
    StandIn.upload(bucket, "c.png", "cccccc", "image/png");
    Connection conn = StandIn.connect("");
    String objects = " FROM [" + bucket + "].[Objects]";
    assertEquals(List.of("b.png"), rows(conn.createStatement().executeQuery("SELECT Name" + objects + " WHERE Size < 5 AND ContentType LIKE 'image/%'")));
    PreparedStatement ps = conn.prepareStatement("SELECT Name" + objects + " WHERE Updated >= ?");
    ps.setTimestamp(1, between);
    assertEquals(List.of("c.png"), rows(ps.executeQuery()));
    assertEquals(List.of("c.png|6", "a.txt|4", "b.png|2"), rows(conn.createStatement().executeQuery("SELECT Name, Size" + objects + " ORDER BY Size DESC")));
    // Groups appear in the order their first object is listed: text/plain has one object of 4
    // bytes, and image/png two with the largest 6.
    assertEquals(List.of("text/plain|1|4", "image/png|2|6"), rows(conn.createStatement().executeQuery("SELECT ContentType, COUNT(*), MAX(Size)" + objects + " GROUP BY ContentType")));
    // Size < 5 keeps a.txt and b.png; ASCII of 'a' and 'b' is 97 and 98.
    assertEquals(List.of("97|1", "98|2"), rows(conn.createStatement().executeQuery("SELECT ASCII(Name), ROW_NUMBER() OVER (ORDER BY Name)" + objects + " WHERE Size < 5")));
  }
}
