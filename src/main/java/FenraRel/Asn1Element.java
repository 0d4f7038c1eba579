package FenraRel;

import java.util.Arrays;

/**
 * One DER element (X.690): its tag (0 accepts any), its encoding as last parsed, and whether that
 * parse found it whole. parse reads the tag and length and hands the contents alone to
 * parseContent, which a subclass overrides to read its parts and ends with finishParse.
 */
class Asn1Element
{
  int tag;
  boolean valid;
  /** The tag and the whole encoding the last parse read. */
  int parsedTag;
  byte[] encoded;

  /** Parses the element at offset and returns the offset after it (offset itself when none is there). */
  public int parse(byte[] data, int offset)
  {
    // Reset first, so a parse that fails leaves valid false.
    this.valid = false;
    // Needs the tag byte and the first length byte; a tag of 0 accepts any tag.
    if (offset + 2 > data.length || (this.tag != 0 && (data[offset] & 0xff) != this.tag)) {
      return offset;
    }
    int start = offset + 2;
    int length = data[offset + 1] & 0xff;
    // Long form: 0x82 followed by 0x01 0x2C gives a length of 300.
    if (length > 0x80) {
      int n = length - 0x80;
      length = 0;
      // Stops at the end of data; the bounds check below rejects a length read short.
      for (int i = 0; i < n && start < data.length; i++) {
        length = (length << 8) | (data[start++] & 0xff);
      }
    }
    // Four length bytes with the top bit set make length negative.
    if (length < 0 || start + length > data.length) {
      return offset;
    }
    this.parsedTag = data[offset] & 0xff;
    // encoded keeps the tag, length and contents, so writeContents gives back the same bytes.
    this.encoded = Arrays.copyOfRange(data, offset, start + length);
    // The contents are copied alone, so subclasses read them from offset 0.
    parseContent(Arrays.copyOfRange(data, start, start + length), 0);
    return start + length;
  }

  /** parse under another name. */
  public int decode(byte[] data, int offset)
  {
    return parse(data, offset);
  }

  /** Reads the contents (data holds only them); by default they are kept as they are. */
  protected int parseContent(byte[] data, int offset)
  {
    return decodeContents(data, offset);
  }

  /** parseContent under another name. */
  protected int decodeContents(byte[] data, int offset)
  {
    return finishParse(data, data.length);
  }

  /** Ends a parse of the contents: the element is whole when they were read to the end. */
  protected int finishParse(byte[] data, int offset)
  {
    // Example: a 5-byte body read to offset 5 is whole; stopping at 3 leaves valid false.
    this.valid = offset == data.length;
    return offset;
  }

  /** finishParse under another name. */
  protected int finishDecode(byte[] data, int offset)
  {
    return finishParse(data, offset);
  }

  /** Writes the element as it was last parsed. */
  public void writeContents(Asn1Buffer w)
  {
    // Before any parse, nothing is written.
    if (this.encoded != null) {
      w.write(this.encoded);
    }
  }

  /** writeContents under another name. */
  public void encode(Asn1Encoder target)
  {
    writeContents(target);
  }
}
