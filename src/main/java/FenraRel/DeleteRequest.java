package FenraRel;

import java.util.Hashtable;
import java.util.Map;

/**
 * A request for one resource path of the service, for the operation writing to the output, with
 * query options; sent with the connection's token.
 */
public class DeleteRequest
{
  private final TaskOutput storage;
  private final String path;
  private final RequestMetas headers = new RequestMetas();
  private Hashtable<String, String> options = new Hashtable<String, String>();

  public DeleteRequest(TaskOutput storage, String path)
  {
    this.storage = storage;
    this.path = path;
  }

  public RequestMetas getHeaders() { return this.headers; }

  public void setOptions(Hashtable<String, String> options)
  {
    this.options = options;
  }

  public byte[] send(String method, RequestBody body) throws StorageException
  {
    StringBuilder url = new StringBuilder(this.path);
    for (Map.Entry<String, String> option : this.options.entrySet()) {
      url.append(url.indexOf("?") < 0 ? '?' : '&').append(option.getKey()).append('=').append(ConfigUtils.encode(option.getValue()));
    }
    TaskContext context = this.storage.getContext();
    StorageRequest request = new StorageRequest(context);
    request.setUrl(url.toString());
    request.setAuthorization(ProviderOperationCaller.authorization(context));
    HttpRequest exchange = new HttpRequest(request);
    byte[] answer = new HttpTransport().send(exchange, method);
    if (!this.headers.accepts(exchange.getStatusCode())) {
      throw new StorageException("HTTP", method + " " + this.path + " answered " + exchange.getStatusCode() + ".");
    }
    return answer;
  }
}
