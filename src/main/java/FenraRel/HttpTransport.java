package FenraRel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends requests on the JDK's HTTP client. An answer of status 400 or more keeps its body as the
 * error body and becomes the driver's error, with the message of the service's JSON error when it
 * has one. Redirects are not followed: a resumable upload's chunk is answered with 308 and a
 * Range header, not a Location to go to.
 */
public class HttpTransport
{
  /**
   * The one client of every request without proxy settings.
   */
  private static final HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
  /** The clients of the proxy settings in use, by those settings. */
  private static final Hashtable<String, HttpClient> proxied = new Hashtable<String, HttpClient>();
  /**
   * Set only when an error status throws; it keeps the last one.
   */
  private byte[] errorBody;

  public byte[] getErrorBody() { return this.errorBody; }

  public byte[] send(HttpRequest exchange, String method) throws StorageException
  {
    StorageRequest request = exchange.getRequest();
    if (request.getLogger() != null) {
      request.getLogger().log(2, LogCategory.REQUEST, "{0} {1}", method, request.getUrl());
    }
    // The timeout is in seconds; zero or less makes the builder throw IllegalArgumentException.
    java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(toUri(request.getUrl()))
      .timeout(Duration.ofSeconds(request.getTimeout()))
      .method(method, request.getBody() == null ? java.net.http.HttpRequest.BodyPublishers.noBody() : java.net.http.HttpRequest.BodyPublishers.ofByteArray(request.getBody()));
    if (request.getAuthorization() != null) {
      builder.header("Authorization", request.getAuthorization());
    }
    if (request.getContentType() != null) {
      builder.header("Content-Type", request.getContentType());
    }
    // header() adds a value, so a name already set gets a second one; a name the JDK restricts,
    // such as Host, throws IllegalArgumentException.
    for (int i = 0; i < request.getHeaders().size(); i++) {
      NameValue header = (NameValue)request.getHeaders().get(i);
      builder.header(header.getName(), header.getValue());
    }
    HttpClient sender = client(request.getConnection());
    String proxyUser = request.getConnection() == null ? null : request.getConnection().getProperty("proxyuser");
    // The proxy's credentials go with each request (the JDK's client gives them to the proxy alone);
    // ProxyAuthScheme NONE sends none.
    if (sender != client && !ConfigUtils.isBlank(proxyUser) && ConfigUtils.asString(request.getConnection().getProperty("proxyauthscheme"), "BASIC").equalsIgnoreCase("BASIC")) {
      // Example: user u and no password give "Basic dTo=", the Base64 of "u:".
      String pair = proxyUser + ":" + ConfigUtils.asString(request.getConnection().getProperty("proxypassword"), "");
      builder.header("Proxy-Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(pair.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }
    HttpResponse<byte[]> response;
    try {
      // Every failure to send, timeouts included, becomes a StorageException naming the URL.
      response = sender.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
    } catch (Exception e) {
      throw new StorageException("HTTP", "The request to " + request.getUrl() + " failed: " + ErrorUtils.getMessage(e), e);
    }
    // Recorded before the status check, so the caller sees them even when send throws.
    exchange.setResponse(response.statusCode(), response.headers().firstValue("Content-Type").orElse(null));
    exchange.setResponseHeaders(response.headers());
    // With checkStatus off, an error answer is returned like a success and errorBody keeps its
    // previous value.
    if (response.statusCode() >= 400 && exchange.isCheckStatus()) {
      // A proxy's 407 to a CONNECT comes back without its body.
      this.errorBody = response.body() == null ? new byte[0] : response.body();
      if (request.getLogger() != null) {
        request.getLogger().log(1, LogCategory.REQUEST, "{0} {1} failed with status {2}", method, request.getUrl(), String.valueOf(response.statusCode()));
      }
      throw new StorageException("HTTP", errorMessage(response.statusCode(), new String(this.errorBody, java.nio.charset.StandardCharsets.UTF_8)));
    }
    logAnswer(request, response.body());
    return response.body();
  }

  /**
   * The client of the connection's proxy settings: ProxyServer at ProxyPort (80 by default), or with
   * ProxyAutoDetect the JVM's own proxies; the hosts in ProxyExceptions (separated by ;) are reached
   * directly. Without ProxyServer or ProxyAutoDetect, the one direct client.
   */
  private static HttpClient client(TaskContext connection)
  {
    boolean autoDetect = connection != null && ConfigUtils.toBoolean(connection.getProperty("proxyautodetect"), false);
    String server = connection == null ? null : connection.getProperty("proxyserver");
    if (!autoDetect && ConfigUtils.isBlank(server)) {
      return client;
    }
    // ProxyPort defaults to 80 and is not used with ProxyAutoDetect.
    int port = ConfigUtils.toInt(connection.getProperty("proxyport"), 80);
    final String[] exceptions = ConfigUtils.split(connection.getProperty("proxyexceptions"), true, ";");
    // A tunnel is kept for later requests, so each proxy user has clients of its own.
    String key = autoDetect + ";" + (autoDetect ? "" : server.trim() + ":" + port) + ";" + String.join(";", exceptions) + ";"
      + connection.getProperty("proxyuser") + ":" + connection.getProperty("proxypassword") + ";" + connection.getProperty("proxyauthscheme");
    // Checked and filled under one lock, so concurrent first requests build one client per key;
    // clients are kept for the life of the class.
    synchronized (proxied) {
      if (!proxied.containsKey(key)) {
        // ProxySelector.of gives the one proxy for every URI; the wrapper first sends excepted
        // hosts direct.
        final ProxySelector proxy = autoDetect ? ProxySelector.getDefault() : ProxySelector.of(new InetSocketAddress(server.trim(), port));
        proxied.put(key, HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).proxy(new ProxySelector() {
          public List<Proxy> select(URI uri)
          {
            return ConfigUtils.contains(exceptions, uri.getHost(), true) ? List.of(Proxy.NO_PROXY) : proxy.select(uri);
          }

          public void connectFailed(URI uri, SocketAddress address, IOException e)
          {
            proxy.connectFailed(uri, address, e);
          }
        }).build());
      }
      return proxied.get(key);
    }
  }

  private static String errorMessage(int status, String body)
  {
    try {
      // Example: 404 with {"error":{"message":"Not found"}} gives "404 Not found"; 400 with
      // {"error":"invalid_grant","error_description":"Bad"} gives "400 invalid_grant Bad".
      Object error = new JSONObject(body).opt("error");
      if (error instanceof JSONObject) {
        return status + " " + ((JSONObject)error).optString("message");
      }
      if (error != null) {
        return status + " " + error + " " + new JSONObject(body).optString("error_description");
      }
    } catch (org.json.JSONException e) {
      // not a JSON error body: the text itself is the message
    }
    // A body that is not a JSON object, or that has no error field, is the message as it stands;
    // an empty body leaves just the status and a blank.
    return status + " " + body;
  }

  /** Sends the request and gives the answer as text. */
  public String sendForPath(HttpRequest exchange, String method) throws StorageException
  {
    return new String(send(exchange, method), java.nio.charset.StandardCharsets.UTF_8);
  }

  /** sendForPath with GET. */
  public String send(HttpRequest exchange) throws StorageException
  {
    return sendForPath(exchange, "GET");
  }

  /** Logs a JSON answer at verbosity 3, the values of its secret fields masked. */
  private static void logAnswer(StorageRequest request, byte[] body)
  {
    if (request.getLogger() == null || !request.isJsonResponse()) {
      return;
    }
    String text = new String(body, java.nio.charset.StandardCharsets.UTF_8);
    String fields = request.getResponseFields();
    // Example: fields "access_token" turns "access_token": "abc" into "access_token": "****".
    for (int i = 0; fields != null && i < ConfigUtils.split(fields, ",").length; i++) {
      // Only string values are masked; the closing quote stays.
      text = text.replaceAll("(\"" + ConfigUtils.split(fields, ",")[i] + "\"\\s*:\\s*\")[^\"]*", "$1****");
    }
    request.getLogger().log(3, LogCategory.REQUEST, "{0}", text);
  }

  /** A URL as a URI; characters a URI may not hold (such as blanks and quotes) are percent-encoded, as a browser does. */
  static URI toUri(String url)
  {
    StringBuilder s = new StringBuilder();
    byte[] bytes = url.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    // Works on UTF-8 bytes, one at a time. Example: "a b" becomes "a%20b" and "é" becomes
    // "%C3%A9".
    for (int i = 0; i < bytes.length; i++) {
      int b = bytes[i] & 0xff;
      // % is kept, so an already encoded URL is not encoded twice; control bytes, blanks and DEL
      // are encoded.
      if (b > 0x20 && b < 0x7f && "\"<>\\^`{|}".indexOf(b) < 0) {
        s.append((char)b);
      } else {
        s.append(String.format("%%%02X", b));
      }
    }
    return URI.create(s.toString());
  }
}
