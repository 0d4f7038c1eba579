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
}
