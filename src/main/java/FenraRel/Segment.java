package FenraRel;

import java.util.Vector;

/**
 * One segment (record) of an EDI document: its name, its layout, and its elements in order.
 */
class Segment
{
  private final String name;
  private SegmentDefinition definition;
  /**
   * Holds SegmentElement objects in order. They are cast on read.
   */
  private final Vector elements = new Vector();

  Segment(String name)
  {
    this.name = name;
  }

  String getName()
  {
    return this.name;
  }

  SegmentDefinition getDefinition()
  {
    return this.definition;
  }

  void setDefinition(SegmentDefinition definition)
  {
    this.definition = definition;
  }

  int getElementCount()
  {
    return this.elements.size();
  }

  SegmentElement getElement(int index)
  {
    // An index at or past the count throws ArrayIndexOutOfBoundsException.
    return (SegmentElement) this.elements.get(index);
  }

  void addElement(SegmentElement element)
  {
    this.elements.add(element);
  }

  /**
   * The value of the element at index, or "" when the segment has no such element.
   */
  String getElementText(int index)
  {
    // The value comes back without its trailing padding spaces.
    return index < this.elements.size() ? getElement(index).getValue() : "";
  }

  /**
   * Sets the element at index, adding empty elements up to it when the segment is shorter.
   */
  void setElementValue(int index, String value)
  {
    // With 2 elements, setting index 4 first adds empty elements at 2, 3 and 4, then sets 4.
    while (this.elements.size() <= index)
      this.elements.add(new SegmentElement());
    getElement(index).setValue(value);
  }
}
