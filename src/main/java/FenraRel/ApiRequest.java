/*
 * Sends one request of a task over HTTP. send builds a StorageRequest from the connection's HTTP
 * options, with an authorization value taken from those options, the URL from setUrl and an
 * optional body, and returns the answer decoded as UTF-8. An answer whose status the set from
 * getHeaders does not accept raises a StorageException naming the method, URL and status.
 */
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
  private final RequestMetas acceptedStatuses = new RequestMetas();

  public ApiRequest(ConnectionProperties item, TaskConnection connection)
  {
    this.connection = connection;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  /** The statuses the request accepts as success. */
  public RequestMetas getHeaders()
  {
    return this.acceptedStatuses;
  }

  public String send(String method, RequestBody body) throws StorageException
  {
    StorageRequest request = new StorageRequest(this.connection.getHttpOptions());
    request.setUrl(this.url);
    request.setAuthorization(ProviderOperationCaller.authorization(this.connection.getHttpOptions()));
    if (body != null) {
      request.setBody(body.getContentType(), body.getData());
    }
    HttpRequest exchange = new HttpRequest(request);
    byte[] answer = new HttpTransport().send(exchange, method);
    // The status is checked only after the transport has finished, so an unaccepted answer's text
    // is never returned to the caller.
    if (!this.acceptedStatuses.accepts(exchange.getStatusCode())) {
      throw new StorageException("HTTP", method + " " + this.url + " answered " + exchange.getStatusCode() + ".");
    }
    return new String(answer, StandardCharsets.UTF_8);
  }
}
