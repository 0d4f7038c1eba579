package scratch;
import java.sql.*;
import org.junit.jupiter.api.Test;
class ScratchTest {
  static void dump(ResultSet rs) throws Exception { ResultSetMetaData md = rs.getMetaData();
    for (int i=1;i<=md.getColumnCount();i++) System.out.print(md.getColumnLabel(i)+"\t"); System.out.println();
    int n=0; while (rs.next() && n++<4) { for (int i=1;i<=md.getColumnCount();i++) System.out.print(rs.getString(i)+"\t"); System.out.println(); } }
  @Test void run() throws Exception {
    Connection c = DriverManager.getConnection("jdbc:googlecloudstorage:ProjectId=p;OAuthAccessToken=t;Buckets=alpha,beta");
    DatabaseMetaData md = c.getMetaData();
    dump(md.getSchemas()); dump(md.getTables(null, "Information", "%", null)); dump(md.getTables(null, "beta", "Obj%", new String[]{"TABLE"}));
    dump(md.getColumns(null, "beta", "Objects", "%"));
    dump(md.getPrimaryKeys(null, "Information", "Buckets")); dump(md.getIndexInfo(null, "beta", "Objects", false, false));
    dump(md.getProcedures(null, null, "%")); dump(md.getProcedureColumns(null, null, "DownloadObject", "%"));
  }
}
