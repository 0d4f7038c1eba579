// Stand-in for Backblaze B2, with only the calls that FenraRel.B2ResumableUpload makes:
// b2_get_upload_part_url and the part uploads to the URL it gives. It runs in memory on the JDK's
// HTTP server at 127.0.0.1, on a port chosen at start. Large files are started and finished
// from Java (startLargeFile, finishLargeFile), in place of the calls the class does not make.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.UUID;
import org.json.JSONObject;

public class B2StandIn implements HttpHandler
{
  private static final int MIN_PART_SIZE = 5000000;

  private final HttpServer server;
  private final String accountToken = UUID.randomUUID().toString();
  /** fileId -> its parts (part number -> bytes), while the large file is unfinished. */
  private final Hashtable unfinished = new Hashtable();
  /** upload URL path -> its authorization token and file id. */
  private final Hashtable partUrls = new Hashtable();
  private final Hashtable failOnce = new Hashtable();
  /** The raw query of the last part upload, as it was sent. */
  public volatile String lastPartQuery;
  private int counter;

  public B2StandIn() throws IOException
  {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/b2api/v2/", this);
    server.start();
  }

  /** The API URL, as b2_authorize_account gives it. */
  public String getUrl()
  {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** The account authorization token, as b2_authorize_account gives it. */
  public String getAccountToken()
  {
    return accountToken;
  }

  public void stop()
  {
    server.stop(0);
  }

  /** As b2_start_large_file: a new unfinished large file; returns its fileId. */
  public synchronized String startLargeFile(String fileName)
  {
    String fileId = "4_zstandin_f" + (++counter) + "_" + fileName.hashCode();
    unfinished.put(fileId, new TreeMap());
    return fileId;
  }

  /** As b2_get_upload_part_url: { uploadUrl, authorizationToken } for the file's parts. */
  public synchronized String[] getUploadPartUrl(String fileId)
  {
    // These URLs and tokens never expire here, unlike B2's, which last 24 hours.
    String path = "/b2api/v2/b2_upload_part/" + fileId + "/" + (++counter);
    String token = UUID.randomUUID().toString();
    partUrls.put(path, new String[] {token, fileId});
    return new String[] {getUrl() + path, token};
  }

  /** The next upload of this part number fails once with 500 internal_error. */
  public synchronized void failPartOnce(int partNumber)
  {
    failOnce.put(Integer.valueOf(partNumber), Boolean.TRUE);
  }

  /**
   * As b2_finish_large_file: the parts must be numbered 1 to n, at least two, each but the last
   * at least 5 MB; returns the file's content, the parts joined in order.
   */
  public synchronized byte[] finishLargeFile(String fileId)
  {
    TreeMap parts = (TreeMap) unfinished.get(fileId);
    if (parts == null)
      throw new IllegalStateException("No such unfinished large file: " + fileId);
    if (parts.size() < 2)
      throw new IllegalStateException("large files must have at least 2 parts");
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    // No partSha1Array is taken or compared here, unlike b2_finish_large_file, which requires the
    // parts' SHA-1s in order.
    for (int n = 1; n <= parts.size(); n++)
    {
      byte[] part = (byte[]) parts.get(Integer.valueOf(n));
      if (part == null)
        throw new IllegalStateException("Part number " + n + " has not been uploaded");
      if (n < parts.size() && part.length < MIN_PART_SIZE)
        throw new IllegalStateException("Part number " + n + " is smaller than the minimum part size");
      content.write(part, 0, part.length);
    }
    unfinished.remove(fileId);
    return content.toByteArray();
  }

  public synchronized void handle(HttpExchange ex) throws IOException
  {
    String path = ex.getRequestURI().getPath();
    byte[] body = ex.getRequestBody().readAllBytes();
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    try
    {
      if (path.equals("/b2api/v2/b2_get_upload_part_url"))
      {
        if (!accountToken.equals(auth))
        {
          error(ex, 401, "bad_auth_token", "Invalid authorization token");
          return;
        }
        String fileId = query(ex, "fileId");
        if (fileId == null || !unfinished.containsKey(fileId))
        {
          error(ex, 400, "bad_request", "Invalid fileId: " + fileId);
          return;
        }
        String[] url = getUploadPartUrl(fileId);
        reply(ex, 200, new JSONObject().put("fileId", fileId).put("uploadUrl", url[0]).put("authorizationToken", url[1]));
      }
      else if (path.startsWith("/b2api/v2/b2_upload_part/") && ex.getRequestMethod().equals("POST"))
      {
        lastPartQuery = ex.getRequestURI().getRawQuery();
        String[] tokenAndFile = (String[]) partUrls.get(path);
        if (tokenAndFile == null)
        {
          error(ex, 404, "not_found", "Unknown upload URL");
          return;
        }
        if (!tokenAndFile[0].equals(auth))
        {
          error(ex, 401, "bad_auth_token", "Invalid authorization token");
          return;
        }
        TreeMap parts = (TreeMap) unfinished.get(tokenAndFile[1]);
        if (parts == null)
        {
          error(ex, 400, "bad_request", "The large file is no longer unfinished");
          return;
        }
        int partNumber;
        try
        {
          partNumber = Integer.parseInt(ex.getRequestHeaders().getFirst("X-Bz-Part-Number"));
        }
        catch (NumberFormatException e)
        {
          partNumber = 0;
        }
        if (partNumber < 1 || partNumber > 10000)
        {
          error(ex, 400, "bad_request", "Part number must be in the range 1 - 10000");
          return;
        }
        if (failOnce.remove(Integer.valueOf(partNumber)) != null)
        {
          error(ex, 500, "internal_error", "incident id standin-" + partNumber);
          return;
        }
        String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(body));
        if (!sha1.equalsIgnoreCase(ex.getRequestHeaders().getFirst("X-Bz-Content-Sha1")))
        {
          error(ex, 400, "bad_request", "Checksum did not match data received");
          return;
        }
        parts.put(Integer.valueOf(partNumber), body);
        reply(ex, 200, new JSONObject().put("fileId", tokenAndFile[1]).put("partNumber", partNumber)
          .put("contentLength", body.length).put("contentSha1", sha1).put("uploadTimestamp", System.currentTimeMillis()));
      }
      else
      {
        error(ex, 404, "not_found", "No such API: " + path);
      }
    }
    catch (NoSuchAlgorithmException e)
    {
      error(ex, 500, "internal_error", e.getMessage());
    }
  }

  private static String query(HttpExchange ex, String name)
  {
    String query = ex.getRequestURI().getRawQuery();
    if (query == null)
      return null;
    String[] pairs = query.split("&");
    for (int i = 0; i < pairs.length; i++)
    {
      int eq = pairs[i].indexOf('=');
      if (eq > 0 && URLDecoder.decode(pairs[i].substring(0, eq), StandardCharsets.UTF_8).equals(name))
        return URLDecoder.decode(pairs[i].substring(eq + 1), StandardCharsets.UTF_8);
    }
    return null;
  }

  private static void error(HttpExchange ex, int status, String code, String message) throws IOException
  {
    reply(ex, status, new JSONObject().put("status", status).put("code", code).put("message", message));
  }

  private static void reply(HttpExchange ex, int status, JSONObject json) throws IOException
  {
    byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json");
    ex.sendResponseHeaders(status, out.length);
    ex.getResponseBody().write(out);
    ex.close();
  }
}
