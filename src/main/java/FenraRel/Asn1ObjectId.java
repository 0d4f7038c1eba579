/*
 * Reads and writes the dotted value of an OBJECT IDENTIFIER. parseContent gathers base-128 groups
 * into arcs and splits the first one into two arcs, while writeContents does the reverse and wraps
 * the bytes in tag 6.
 */
package FenraRel;

import java.math.BigInteger;

/**
 * A DER OBJECT IDENTIFIER (tag 6), its value in dotted form.
 */
class Asn1ObjectId extends Asn1Element
{
  String value;

  public Asn1ObjectId()
  {
    this.tag = 6;
  }

  @Override
  protected int parseContent(byte[] data, int offset)
  {
    StringBuilder s = new StringBuilder();
    BigInteger arc = BigInteger.ZERO;
    for (int i = offset; i < data.length; i++) {
      arc = arc.shiftLeft(7).or(BigInteger.valueOf(data[i] & 0x7f));
      if ((data[i] & 0x80) == 0) {
        if (s.length() == 0) {
          // The first encoded arc holds two arcs as 40 * first + second. For example, 42 gives
          // 1.2, and any value of 80 or more goes under 2, so 100 gives 2.20.
          int first = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
          s.append(first).append('.').append(arc.subtract(BigInteger.valueOf(40L * first)));
        } else {
          s.append('.').append(arc);
        }
        arc = BigInteger.ZERO;
      }
    }
    this.value = s.toString();
    return finishParse(data, data.length);
  }

  @Override
  public void writeContents(Asn1Buffer w)
  {
    String[] arcs = this.value.split("\\.");
    Asn1Buffer data = new Asn1Buffer();
    for (int i = 1; i < arcs.length; i++) {
      BigInteger arc = new BigInteger(arcs[i]);
      // arcs[0] is written only inside arc 1, so the loop starts at index 1.
      if (i == 1) {
        arc = arc.add(BigInteger.valueOf(40L * Integer.parseInt(arcs[0])));
      }
      // Each group carries 7 bits, and every group but the last has the high bit set. For example,
      // 128 has bitLength 8, which gives 2 groups, 0x81 0x00; 0 still takes one group.
      int groups = Math.max(1, (arc.bitLength() + 6) / 7);
      byte[] b = new byte[groups];
      for (int g = 0; g < groups; g++) {
        b[g] = (byte)(arc.shiftRight(7 * (groups - 1 - g)).intValue() & 0x7f | (g < groups - 1 ? 0x80 : 0));
      }
      data.write(b);
    }
    data.wrap(this.tag);
    w.write(data.toByteArray());
  }
}
