package FenraRel;

/**
 * One exchange with the service: the request, and the status and content type of its answer.
 */
public class HttpRequest
{
  private final StorageRequest request;
  private int statusCode;
  private String contentType;

  public HttpRequest(StorageRequest request)
  {
    this.request = request;
  }

  public StorageRequest getRequest() { return this.request; }
  public int getStatusCode() { return this.statusCode; }
  public String getContentType() { return this.contentType; }

  void setResponse(int statusCode, String contentType)
  {
    this.statusCode = statusCode;
    this.contentType = contentType;
  }

  /**
   * Field initialisers run for every constructor, so checkStatus is true unless the two-argument
   * constructor sets it.
   */
  private boolean checkStatus = true;

  /** checkStatus: an error status raises the service's error (as the other constructor does) or is returned. */
  public HttpRequest(StorageRequest request, boolean checkStatus)
  {
    // this(request) runs the initialisers first; checkStatus is then overwritten.
    this(request);
    this.checkStatus = checkStatus;
  }

  public boolean isCheckStatus() { return this.checkStatus; }

  /** The body, UTF-8, in the request's content type. */
  public void setBody(String body)
  {
    // Keeps the request's existing content type; a null body throws NullPointerException.
    this.request.setBody(this.request.getContentType(), body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }

  /** The JDK's client keeps nothing open per exchange, so there is nothing to release. */
  public void close()
  {
  }

  private java.net.http.HttpHeaders responseHeaders;

  void setResponseHeaders(java.net.http.HttpHeaders headers)
  {
    this.responseHeaders = headers;
  }

  /** A header of the answer, or null. */
  public String getResponseHeader(String name)
  {
    // Null before any answer; HttpHeaders matches names without regard to case.
    return this.responseHeaders == null ? null : this.responseHeaders.firstValue(name).orElse(null);
  }

  private TaskConnection client;
  private String body;
  private String bodyRoot = "/json";
  private String query;

  /** A request of a task's item on its connection, sent by execute. */
  public HttpRequest(ConnectionProperties item, TaskConnection client)
  {
    this(new StorageRequest(client.getHttpOptions()));
    this.client = client;
  }
  public void setBodyRoot(String bodyRoot) { this.bodyRoot = bodyRoot; }

  /** The query string to add to the URL. */
  public void setQuery(String query) { this.query = query; }

  /**
   * Sends the request to the URL with the connection's bearer token, by the callback's method,
   * and gives the callback the answer.
   */
  public void execute(String urlPath, Executable callback) throws StorageException
  {
    // Example: urlPath /b?x=1 with query y=2 gives /b?x=1&y=2; urlPath /b gives /b?y=2.
    this.request.setUrl(ConfigUtils.isEmpty(this.query) ? urlPath : urlPath + (urlPath.indexOf('?') < 0 ? "?" : "&") + this.query);
    this.request.setAuthorization(ProviderOperationCaller.authorization(this.client.getHttpOptions()));
    if (this.body != null) {
      ScriptEngine engine = new ScriptEngine();
      engine.load(this.body);
      engine.select(this.bodyRoot);
      this.request.setBody("application/json", ConfigUtils.toUtf8Bytes(engine.getValue()));
    }
    // With checkStatus, send throws on an error status, so the callback is never called with it.
    callback.complete(this, new HttpTransport().send(this, callback.getMethod()));
  }
}
