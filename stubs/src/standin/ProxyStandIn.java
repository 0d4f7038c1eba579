// Stand-in for an HTTP proxy, for the driver's ProxyServer settings: on a port of 127.0.0.1, it
// tunnels CONNECT requests and forwards http requests given with an absolute URI, one request a
// connection. Started with a user, it asks for Basic credentials (407 and Proxy-Authenticate). It
// records the host:port of each request it carried, and resolves names as its JVM does (through
// -Djdk.net.hosts.file=stubs/hosts, the stand-in of Google's services).
// By hand: java -Djdk.net.hosts.file=stubs/hosts -cp target/test-classes standin.ProxyStandIn [PORT [USER PASSWORD]]
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class ProxyStandIn implements Runnable
{
  private final ServerSocket server;
  private final String credentials;
  private final List<String> carried = Collections.synchronizedList(new ArrayList<String>());
  /** Started by hand, it prints each request it carries. */
  private static boolean print;

  /** A proxy on the given port (0: any free one); with a user, only its Basic credentials pass. */
  public ProxyStandIn(int port, String user, String password) throws IOException
  {
    server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    credentials = user == null ? null : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    daemon(this);
  }

  public int getPort()
  {
    return server.getLocalPort();
  }

  /** The host:port of each request carried, in order. */
  public List<String> getCarried()
  {
    return new ArrayList<String>(carried);
  }

  public void stop() throws IOException
  {
    server.close();
  }

  public void run()
  {
    while (!server.isClosed()) {
      try {
        final Socket client = server.accept();
        daemon(new Runnable() {
          public void run() { serve(client); }
        });
      } catch (IOException e) {
        // closed
      }
    }
  }

  private void serve(Socket client)
  {
    try (Socket c = client) {
      InputStream in = c.getInputStream();
      OutputStream out = c.getOutputStream();
      // A malformed first line throws here and the socket closes with no status line, where a real
      // proxy answers 400.
      String[] request = readLine(in).split(" ");
      List<String> headers = new ArrayList<String>();
      String authorization = null;
      for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
        String name = line.substring(0, Math.max(0, line.indexOf(':'))).trim();
        if (name.equalsIgnoreCase("Proxy-Authorization")) {
          authorization = line.substring(line.indexOf(':') + 1).trim();
        } else if (!name.equalsIgnoreCase("Proxy-Connection") && !name.equalsIgnoreCase("Connection")) {
          headers.add(line);
        }
      }
      if (credentials != null && !credentials.equals(authorization)) {
        byte[] body = "Proxy authentication required".getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"proxy\"\r\nContent-Type: text/plain\r\nContent-Length: "
          + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
        return;
      }
      if (request[0].equalsIgnoreCase("CONNECT")) {
        String[] hostPort = request[1].split(":");
        // If the target cannot be reached, the socket also closes with no status, where proxies
        // commonly answer 502.
        try (Socket target = new Socket(hostPort[0], Integer.parseInt(hostPort[1]))) {
          carry(request[1]);
          out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
          out.flush();
          pipe(in, target.getOutputStream());
          target.getInputStream().transferTo(out);
        }
        return;
      }
      URI uri = URI.create(request[1]);
      int port = uri.getPort() < 0 ? 80 : uri.getPort();
      try (Socket target = new Socket(uri.getHost(), port)) {
        carry(uri.getHost() + ":" + port);
        StringBuilder head = new StringBuilder(request[0] + " " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + " " + request[2] + "\r\n");
        for (String header : headers) {
          head.append(header).append("\r\n");
        }
        OutputStream forward = target.getOutputStream();
        forward.write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        forward.flush();
        pipe(in, forward);
        // The answer's head says Connection: close, as this proxy closes after one request.
        InputStream back = target.getInputStream();
        out.write((readLine(back) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        for (String line = readLine(back); line.length() > 0; line = readLine(back)) {
          if (!line.toLowerCase().startsWith("connection:")) {
            out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
          }
        }
        out.write("Connection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        back.transferTo(out);
        out.flush();
      }
    } catch (Exception e) {
      // the peer went away
    }
  }

  private void carry(String hostPort)
  {
    carried.add(hostPort);
    if (print) {
      System.out.println("carried " + hostPort);
    }
  }

  /** Copies from in to out on a thread of its own; the end of in closes out (and its socket). */
  private static void pipe(final InputStream in, final OutputStream out)
  {
    daemon(new Runnable() {
      public void run()
      {
        try (OutputStream o = out) {
          in.transferTo(o);
        } catch (IOException e) {
          // closed
        }
      }
    });
  }

  private static void daemon(Runnable r)
  {
    Thread t = new Thread(r, "proxy-stand-in");
    t.setDaemon(true);
    t.start();
  }

  private static String readLine(InputStream in) throws IOException
  {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
      if (b != '\r') {
        line.write(b);
      }
    }
    return line.toString(StandardCharsets.ISO_8859_1);
  }

  public static void main(String[] args) throws Exception
  {
    print = true;
    ProxyStandIn proxy = new ProxyStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 3128, args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
    System.out.println("Proxy stand-in on 127.0.0.1:" + proxy.getPort() + (args.length > 2 ? " for user " + args[1] : ""));
    Thread.currentThread().join();
  }
}
