package FenraRel;

import java.util.Hashtable;
import java.util.Map;

/**
 * A request for one resource path of the service, for the operation writing to the output, with
 * query options: an ApiRequest made from the output's connection.
 */
public class DeleteRequest extends ApiRequest
{
  private final String path;

  public DeleteRequest(TaskOutput storage, String path)
  {
    super(null, new TaskConnection(storage.getContext()));
    this.path = path;
    setUrl(path);
  }

  public void setOptions(Hashtable<String, String> options)
  {
    // Rebuilt from the original path each call, so options set by an earlier call are dropped.
    StringBuilder url = new StringBuilder(this.path);
    for (Map.Entry<String, String> option : options.entrySet()) {
      // Values are encoded but keys are not; the order follows Hashtable iteration.
      url.append(url.indexOf("?") < 0 ? '?' : '&').append(option.getKey()).append('=').append(ConfigUtils.encode(option.getValue()));
    }
    setUrl(url.toString());
  }
}
