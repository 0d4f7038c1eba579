package FenraRel;

/**
 * Base of the handlers of one EDI format: the format's segment names, the version read from
 * its headers, and the steps a reader and a writer call for each segment.
 */
abstract class SegmentHandlerBase
{
  /**
   * Set by each format's handler.
   */
  protected String[] segmentNames;
  /**
   * "" until a header sets it.
   */
  private String version = "";

  SegmentHandlerBase()
  {
  }

  public String getVersion()
  {
    return this.version;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  /**
   * Appends count copies of ch to sb; nothing when count is not positive.
   */
  protected void pad(int count, char ch, StringBuilder sb)
  {
    // pad(3, '0', sb) appends "000".
    for (int i = 0; i < count; i++)
      sb.append(ch);
  }

  /**
   * Forgets the version read from the last header.
   */
  public void resetState()
  {
    // Only the version is reset. The segment names stay as they are.
    this.version = "";
  }

  /**
   * Each format returns its own value.
   */
  public abstract int getHeaderLength();

  public abstract void clearDelimiters(Delimiters delimiters);

  public abstract String getInterchangeHeader(Segment segment);

  public abstract String getTransactionHeader(Segment segment);

  public abstract String getControlNumber(Segment segment);

  public abstract String getTransactionTrailer(Segment segment);

  public abstract String getSegmentValue(Segment segment);

  public abstract void splitSegmentFields(Segment segment);

  public abstract boolean allowsEmptySegments();

  public abstract boolean allowsNestedLoops();

  public abstract boolean usesBinaryData();

  public abstract boolean isCaseSensitive();

  public abstract boolean isBlankAllowed();

  public abstract boolean hasEnvelope();

  public abstract int getMaxNestingDepth();

  /**
   * Each format reads a segment its own way and may throw EngineException.
   */
  public abstract Segment readSegment(SegmentReader reader, String newSegment) throws EngineException;

  public abstract void attachInterchangeHeader(Segment interchange);

  public abstract SegmentDefinition getSegmentTable(String segmentName);

  public abstract String getSegmentTerminator();

  public abstract void onSegmentEnd(Segment segin);

  public abstract void parseSegmentHeader(SegmentNode seg, String newline, Segment segin);

  public abstract void writeSegmentTail(SegmentNode seg, Segment segin, Segment segTemp, int expandedLevel);

  public abstract void writeSegmentHeader(Segment segin, Segment segTemp, int expandedLevel);

  public abstract void onPreWrite(Segment segin);
}
