package FenraRel;

/**
 * The query parameters of a bucket request (predefined ACLs, preconditions, project), written as
 * a query string.
 */
public class AclRequest
{
  private final StringBuilder query = new StringBuilder();

  public void put(String name, String value)
  {
    // Example: put a 1, then put b 2 gives a=1&b=2; names and values are URL-encoded.
    this.query.append(this.query.length() == 0 ? "" : "&").append(ConfigUtils.urlEncode(name)).append('=').append(ConfigUtils.urlEncode(value));
  }

  @Override
  public String toString()
  {
    return this.query.toString();
  }
}
