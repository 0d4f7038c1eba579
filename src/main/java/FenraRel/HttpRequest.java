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

  private boolean checkStatus = true;

  /** checkStatus: an error status raises the service's error (as the other constructor does) or is returned. */
  public HttpRequest(StorageRequest request, boolean checkStatus)
  {
    this(request);
    this.checkStatus = checkStatus;
  }

  public boolean isCheckStatus() { return this.checkStatus; }

  /** The body, UTF-8, in the request's content type. */
  public void setBody(String body)
  {
    this.request.setBody(this.request.getContentType(), body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }

  /** The JDK's client keeps nothing open per exchange, so there is nothing to release. */
  public void close()
  {
  }
}
