/*
 * Serves one fixed CSV body from a local JDK HttpServer and reads it back through
 * HttpFileSystem.openRead. It then checks that a path with no handler surfaces as an IOException
 * whose message names the 404 status.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class HttpFileSystemTest
{
  @Test
  void readsFileOverHttpAndFailsOnErrorStatus() throws Exception
  {
    // Port 0 lets the system pick a free port; the real one is read back from getAddress.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/data.csv", (HttpExchange ex) -> {
      byte[] body = "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    try
    {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      HttpFileSystem fs = new HttpFileSystem();
      byte[] got = fs.openRead(base + "/data.csv", "data.csv", false).readAllBytes();
      assertEquals("a,b\n1,2\n", new String(got, StandardCharsets.UTF_8));
      // No context matches /missing, so the JDK server answers 404.
      IOException e = assertThrows(IOException.class, () -> fs.openRead(base + "/missing", "missing", false));
      assertTrue(e.getMessage().contains("404"), e.getMessage());
    }
    finally
    {
      // stop(0) sits in finally so the server is shut even when an assertion fails.
      server.stop(0);
    }
  }
}
