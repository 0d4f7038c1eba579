package FenraRel;

/**
 * A name with its value, such as one query parameter or one header of a request.
 */
class NameValue
{
  /**
   * Both default to empty for the no-argument constructor; the two-argument one keeps what it is
   * given, null included.
   */
  protected String name = "";
  protected String value = "";

  public NameValue()
  {
  }

  public NameValue(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return this.name;
  }

  public String getValue()
  {
    return this.value;
  }
}
