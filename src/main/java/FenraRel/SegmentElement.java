package FenraRel;

/**
 * One element of a segment. The raw value is the text as it stands in the record, fixed-width
 * padding included; the value is that text without its trailing padding spaces.
 */
class SegmentElement
{
  /**
   * Starts as "", so getValue and getRawValue give "" before any set.
   */
  private String value = "";
  private ElementDefinition definition;

  SegmentElement()
  {
  }

  void setDefinition(ElementDefinition definition)
  {
    this.definition = definition;
  }

  void setValue(String value)
  {
    this.value = value;
  }

  String getRawValue()
  {
    return this.value;
  }

  String getValue()
  {
    int end = this.value.length();
    // Only trailing spaces are dropped. "AB  " gives "AB", "   " gives "", and leading spaces
    // stay.
    while (end > 0 && this.value.charAt(end - 1) == ' ')
      end--;
    return this.value.substring(0, end);
  }
}
