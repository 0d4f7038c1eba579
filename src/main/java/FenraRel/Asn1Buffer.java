package FenraRel;

import java.io.ByteArrayOutputStream;

/**
 * DER output: bytes written in order, which wrap puts inside a tag and its length.
 */
class Asn1Buffer
{
  private ByteArrayOutputStream out = new ByteArrayOutputStream();

  public void write(byte[] data)
  {
    this.out.write(data, 0, data.length);
  }

  /** Makes what was written so far the contents of one element with the tag. */
  public void wrap(int tag)
  {
    byte[] contents = this.out.toByteArray();
    // A new stream, so the result is only tag, length and the earlier contents.
    this.out = new ByteArrayOutputStream();
    this.out.write(tag);
    int n = contents.length;
    // Short form: a length below 0x80 is one byte.
    if (n < 0x80) {
      this.out.write(n);
    } else {
      // Example: 300 bytes need two length bytes, giving 0x82 0x01 0x2C.
      int bytes = n > 0xffffff ? 4 : n > 0xffff ? 3 : n > 0xff ? 2 : 1;
      this.out.write(0x80 + bytes);
      for (int i = bytes - 1; i >= 0; i--) {
        // write(int) keeps only the low 8 bits, so each shift emits one byte.
        this.out.write(n >> (8 * i));
      }
    }
    write(contents);
  }

  public byte[] toByteArray()
  {
    return this.out.toByteArray();
  }

  /** wrap and write under other names. */
  public void wrapWithTag(int tag) { wrap(tag); }
  public void writeBytes(byte[] data) { write(data); }
}
