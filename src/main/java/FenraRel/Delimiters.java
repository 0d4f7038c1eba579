package FenraRel;

/**
 * The separator characters of an EDI document; '\0' means the character is not used.
 */
class Delimiters
{
  /**
   * All fields start as '\0', so every separator is unused until set.
   */
  private char segmentTerminator;
  private char elementSeparator;
  private char componentSeparator;
  private char repetitionSeparator;
  private char releaseCharacter;

  void setSegmentTerminator(char c)
  {
    this.segmentTerminator = c;
  }

  void setElementSeparator(char c)
  {
    this.elementSeparator = c;
  }

  void setComponentSeparator(char c)
  {
    this.componentSeparator = c;
  }

  void setRepetitionSeparator(char c)
  {
    this.repetitionSeparator = c;
  }

  void setReleaseCharacter(char c)
  {
    this.releaseCharacter = c;
  }
}
