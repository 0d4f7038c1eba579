package FenraRel;

/**
 * The layout of one element of a segment: name, data type, length range, whether it is
 * mandatory, and its description.
 */
class ElementDefinition
{
  private final String name;
  private final int type;
  private final int minLength;
  private final int maxLength;
  private final boolean mandatory;
  private final String description;

  /**
   * All fields are final and are set only here.
   */
  ElementDefinition(String name, int type, int minLength, int maxLength, boolean mandatory, String description)
  {
    this.name = name;
    this.type = type;
    this.minLength = minLength;
    this.maxLength = maxLength;
    this.mandatory = mandatory;
    this.description = description;
  }

  /**
   * The only accessor, so the other fields cannot be read from outside.
   */
  int getMaxLength()
  {
    return this.maxLength;
  }
}
