package FenraRel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Fetches a URL with the JDK's HTTP client and hands the body to its listener piece by piece
 * through onData; a status outside 2xx fails with that status as the error code.
 */
class HttpTransfer
{
  private final TransferEventListener listener;
  /**
   * Lower-cased, trimmed names to untrimmed string values.
   */
  private final Hashtable settings = new Hashtable();

  HttpTransfer(TransferEventListener listener)
  {
    this.listener = listener;
  }

  /**
   * "name=value" sets a setting and returns ""; "name" returns its value, or "" if unset.
   * Names are case-insensitive; "useragent" is sent as the User-Agent header.
   */
  String config(String setting)
  {
    int eq = setting.indexOf('=');
    if (eq < 0)
    {
      // The name is lower-cased but not trimmed.
      String value = (String) this.settings.get(setting.toLowerCase());
      return value == null ? "" : value;
    }
    // Splits at the first = only: "a=b=c" sets a to "b=c".
    this.settings.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1));
    return "";
  }

  void setSslProvider(int provider)
  {
    // The JDK's client always uses the platform TLS provider.
  }

  void setSslStartMode(int mode)
  {
    // The JDK's client starts TLS when, and only when, the URL's scheme is https.
  }

  void get(String url) throws TransferException
  {
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).GET();
    String agent = config("useragent");
    if (agent.length() > 0)
      request.header("User-Agent", agent);
    // A new client per call; NORMAL follows redirects except from https to http.
    HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
    try
    {
      HttpResponse<InputStream> response = client.send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
      InputStream body = response.body();
      try
      {
        int status = response.statusCode();
        // Checked before reading, so an error's body never reaches the listener; finally still
        // closes it.
        if (status < 200 || status > 299)
          throw new TransferException(status, "HTTP status " + status + " for " + url);
        byte[] buf = new byte[8192];
        long offset = 0;
        int n;
        // read gives -1 only at the end; zero-length reads are skipped so the listener never gets
        // an empty piece.
        while ((n = body.read(buf)) >= 0)
        {
          if (n == 0)
            continue;
          // Copied because buf is reused; offset is the piece's start in the body. Example: reads
          // of 8192 and 100 bytes arrive at offsets 0 and 8192.
          this.listener.onData(0, offset, 0, Arrays.copyOf(buf, n));
          offset += n;
        }
      }
      finally
      {
        body.close();
      }
    }
    catch (IOException e)
    {
      throw new TransferException(e);
    }
    catch (InterruptedException e)
    {
      // Catching InterruptedException clears the flag; setting it again lets callers still see the
      // interrupt.
      Thread.currentThread().interrupt();
      throw new TransferException(e);
    }
  }
}
