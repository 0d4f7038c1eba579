package FenraRel;

/**
 * A name and value of a request: a query-string parameter, or a path placeholder's value.
 */
public class QueryParameter
{
  /**
   * Name and value are set once, when the parameter is made.
   */
  private final String name;
  private final String value;

  public QueryParameter(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName() { return this.name; }
  public String getValue() { return this.value; }
}
