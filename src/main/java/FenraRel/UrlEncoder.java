package FenraRel;

/**
 * The encoding of names in request URLs and the Authorization header of a task's requests.
 */
public class UrlEncoder
{
  /** A name percent-encoded as one path segment or query value (a "/" too). */
  public static String encode(String value)
  {
    return ConfigUtils.urlEncode(value);
  }

  /** The bearer token of the connection the task runs on. */
  public static String getAuthorization(TaskConfig config) throws StorageException
  {
    // The token comes from the task's connection context, not from the task config.
    return ProviderOperationCaller.authorization(config.getContext());
  }
}
