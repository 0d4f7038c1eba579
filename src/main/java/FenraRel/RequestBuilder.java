package FenraRel;

/**
 * Builds a request (such as an authorization URL) from a context and sets it as its output.
 */
public interface RequestBuilder
{
  String getName();

  void buildRequest(RequestContext context) throws StorageException;
}
