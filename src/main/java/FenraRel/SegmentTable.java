package FenraRel;

/**
 * A table of segment layouts, known by its tag.
 */
class SegmentTable
{
  /**
   * Set here only. This class gives no way to read it.
   */
  private String tag;

  void setTag(String tag)
  {
    this.tag = tag;
  }
}
