package cdata.jdbc.googlecloudstorage;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import standin.GoogleStandIn;

/**
 * Test helper: starts the stand-in of Google's services in this JVM, gives an access token it
 * issued, and puts buckets and objects in it directly, as data for the driver's jobs to read.
 */
final class StandIn
{
  /**
   * One client is shared by all tests, including the parallel uploads; HttpClient can be used from
   * several threads.
   */
  static final HttpClient HTTP = HttpClient.newHttpClient();
  static final String TOKEN;

  static {
    // Runs once per JVM on first use, so all tests share one server and one token.
    GoogleStandIn.start();
    TOKEN = GoogleStandIn.issueToken();
  }

  static Connection connect(String more) throws SQLException
  {
    return DriverManager.getConnection("jdbc:googlecloudstorage:ProjectId=p;AuthScheme=OAuth;OAuthAccessToken=" + TOKEN + ";" + more);
  }

  static String bucket(String prefix) throws Exception
  {
    // nanoTime in base 36 gives lowercase letters and digits, so names differ between calls and
    // need no escaping.
    String name = prefix + Long.toString(System.nanoTime(), 36);
    send("POST", "https://storage.googleapis.com/storage/v1/b?project=p", "{\"name\":\"" + name + "\"}");
    return name;
  }

  static void upload(String bucket, String name, String content) throws Exception
  {
    upload(bucket, name, content, "text/plain");
  }

  static void upload(String bucket, String name, String content, String contentType) throws Exception
  {
    // Only the object name is URL-encoded, so "/" goes as %2F. The names from bucket() need no
    // encoding.
    send("POST", "https://storage.googleapis.com/upload/storage/v1/b/" + bucket + "/o?uploadType=media&name=" + URLEncoder.encode(name, "UTF-8"), content, contentType);
  }

  static String send(String method, String url, String body) throws Exception
  {
    return send(method, url, body, "application/json");
  }

  static String send(String method, String url, String body, String contentType) throws Exception
  {
    HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(url)).header("Authorization", "Bearer " + TOKEN)
      .header("Content-Type", contentType).method(method, HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build(),
      HttpResponse.BodyHandlers.ofString());
    // Redirects are not followed, so a 3xx also counts as a failure.
    if (r.statusCode() >= 300) {
      throw new IllegalStateException(r.statusCode() + " " + r.body());
    }
    return r.body();
  }
}
