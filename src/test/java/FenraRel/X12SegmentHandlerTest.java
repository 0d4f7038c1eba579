package FenraRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class X12SegmentHandlerTest
{
  @Test
  void readsHeaderCutsRecordsAndMarksTrailer()
  {
    X12SegmentHandler h = new X12SegmentHandler();
    Segment header = new Segment("511");
    header.setElementValue(0, "\r\n51102" + " ".repeat(23) + "12345");
    h.parseSegmentHeader(new SegmentNode(), "TXS", header);
    assertEquals("02", h.getVersion());
    assertEquals("12345", h.getControlNumber(header));

    Segment rec = new Segment("512");
    rec.setDefinition(h.getSegmentTable("TXS"));
    rec.setElementValue(0, "ABCDE");
    h.splitSegmentFields(rec);
    assertEquals("ABC", rec.getElementText(0));
    assertEquals("DE", rec.getElementText(1));
    assertEquals("     ", rec.getElement(2).getRawValue());

    Segment trailer = new Segment("TXE");
    h.writeSegmentTail(null, rec, trailer, 0);
    assertSame(h.getSegmentTable("TXE"), trailer.getDefinition());
  }
}
