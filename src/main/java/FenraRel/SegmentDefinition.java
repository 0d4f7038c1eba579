package FenraRel;

import java.util.Vector;

/**
 * The layout of one segment: its name, its elements in order, and the parsed segments that
 * were recorded under it.
 */
class SegmentDefinition extends SegmentTable
{
  private String name;
  /**
   * Holds ElementDefinition objects. getElement returns Object, so callers cast.
   */
  private final Vector elements = new Vector();
  private final Vector segments = new Vector();

  SegmentDefinition()
  {
  }

  void setName(String name)
  {
    this.name = name;
  }

  int getElementCount()
  {
    return this.elements.size();
  }

  Object getElement(int index)
  {
    return this.elements.get(index);
  }

  void addElement(String name, int type, int minLength, int maxLength, boolean mandatory, String description)
  {
    // The new element goes last, after the ones already added.
    this.elements.add(new ElementDefinition(name, type, minLength, maxLength, mandatory, description));
  }

  void addSegment(SegmentNode segment)
  {
    this.segments.add(segment);
  }

  /**
   * Drops the elements and the recorded segments.
   */
  void reset()
  {
    // The name and tag are kept. Only the two lists are emptied.
    this.elements.clear();
    this.segments.clear();
  }
}
