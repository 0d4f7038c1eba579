package FenraRel;

import java.nio.charset.StandardCharsets;

/**
 * One request of a task to the service, with the connection's bearer token; send gives the
 * answer's text.
 */
public class ApiRequest
{
  private final TaskConnection connection;
  private String url;

  public ApiRequest(ConnectionProperties item, TaskConnection connection)
  {
    this.connection = connection;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String send(String method, RequestBody body) throws StorageException
  {
    StorageRequest request = new StorageRequest(this.connection.getHttpOptions());
    request.setUrl(this.url);
    request.setAuthorization(ProviderOperationCaller.authorization(this.connection.getHttpOptions()));
    if (body != null) {
      request.setBody(body.getContentType(), body.getData());
    }
    return new String(new HttpTransport().send(new HttpRequest(request), method), StandardCharsets.UTF_8);
  }
}
