package FenraRel;

/**
 * What to send to the service: the URL, the Authorization header, a body with its content type,
 * and the connection's time-out in seconds.
 */
public class StorageRequest
{
  private String url;
  private String authorization;
  private String contentType;
  private byte[] body;
  private final int timeout;
  private final Logger logger;
  private final TaskContext connection;

  public StorageRequest(TaskContext connection)
  {
    this.connection = connection;
    // With no connection there is no logger and the time-out is 60 seconds.
    this.logger = connection == null ? null : connection.getLogger();
    String seconds = connection == null ? null : connection.getProperty("timeout");
    // A blank setting gives 60; any other is trimmed and parsed, so " 30 " gives 30 and a
    // non-number throws NumberFormatException.
    this.timeout = ConfigUtils.isBlank(seconds) ? 60 : Integer.parseInt(seconds.trim());
  }

  public String getUrl() { return this.url; }
  public void setUrl(String url) { this.url = url; }
  public String getAuthorization() { return this.authorization; }
  public void setAuthorization(String authorization) { this.authorization = authorization; }
  public String getContentType() { return this.contentType; }
  public byte[] getBody() { return this.body; }
  public int getTimeout() { return this.timeout; }
  public Logger getLogger() { return this.logger; }

  /** The connection whose settings (the proxy among them) the request follows; may be null. */
  public TaskContext getConnection() { return this.connection; }

  /**
   * Type and body are set together; setContentType alone leaves the body as it was.
   */
  public void setBody(String contentType, byte[] body)
  {
    this.contentType = contentType;
    this.body = body;
  }

  /**
   * Kept in the order added; Authorization and Content-Type are held apart from this list.
   */
  private final java.util.Vector headers = new java.util.Vector();

  /** Adds a header to send besides Authorization and Content-Type. */
  public void addHeader(String name, String value)
  {
    this.headers.add(new NameValue(name, value));
  }

  /** The added headers, as NameValue pairs. */
  public java.util.Vector getHeaders() { return this.headers; }

  /** A request that starts at a base URL, with the time-out and log of the connection. */
  public StorageRequest(String baseUrl, TaskContext connection)
  {
    this(connection);
    // Set after the shared constructor, so the time-out and logger still come from the connection.
    this.url = baseUrl;
  }

  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }

  /** The type of answer asked for (the Accept header). */
  public void setAccept(String accept)
  {
    // Goes through the header list, so a second call adds a second Accept header.
    addHeader("Accept", accept);
  }

  private boolean jsonResponse;
  private String responseFields;

  /** The answer is JSON: at verbosity 3 it is logged, with the response fields masked. */
  public void setJsonResponse(boolean jsonResponse) { this.jsonResponse = jsonResponse; }
  public boolean isJsonResponse() { return this.jsonResponse; }

  /** The comma-separated fields of the answer that hold secrets (such as access_token). */
  public void setResponseFields(String fields) { this.responseFields = fields; }
  public String getResponseFields() { return this.responseFields; }

  /** A request of a task: its inputs (not read here) and the connection whose options it takes. */
  public StorageRequest(TaskConfig parameters, TaskContext connection)
  {
    this(connection);
  }
}
