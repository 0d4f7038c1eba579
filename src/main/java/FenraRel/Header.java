package FenraRel;

/**
 * One header of a request, read from a "Name: value" line; a folded line adds to its value.
 */
class Header extends NameValue
{
  public Header()
  {
  }

  /** The name is the line up to endIndex (the colon), without the white space around it. */
  public void setName(String line, int endIndex)
  {
    // Example: "Host : x" with endIndex 5 gives "Host".
    this.name = line.substring(0, endIndex).trim();
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public void appendValue(String text)
  {
    // value must be set first: on null, += gives text prefixed by "null".
    this.value += text;
  }
}
