package FenraRel;

/**
 * Header side of an OpenPGP packet (RFC 4880 section 4.2, RFC 9580 section 4.2): the tag, the
 * header format, the bytes written right after the header (lookaside), and the length octets.
 */
abstract class PacketBase
{
  private int tag;

  /** New format (0xC0 | tag) unless a subclass says otherwise. */
  protected boolean newFormat = true;

  /** Bytes that go out right after the header, before the data. */
  protected ByteBuilder lookaside = new ByteBuilder();

  public int getTag()
  {
    return tag;
  }

  public void setTag(int tag)
  {
    this.tag = tag;
  }

  public boolean isNewFormat()
  {
    return newFormat;
  }

  public byte[] getLookaside()
  {
    return lookaside.getBuffer();
  }

  public int getLookasideLength()
  {
    return lookaside.length();
  }

  /**
   * Reads a length header. In new format hdr starts with the first length octet; in old format
   * with the tag octet, whose low two bits give the length type. With headerOnly, the number of
   * length octets that follow hdr[0] is returned; otherwise the length they give (for a partial
   * length the size of this part, for an old-format indeterminate length -1).
   */
  public long parseLength(byte[] hdr, boolean newFormat, boolean headerOnly)
  {
    int first = hdr[0] & 0xFF;
    if (newFormat)
    {
      // One-octet length: 0 to 191.
      if (first < 192)
        return headerOnly ? 0 : first;
      if (first < 224)
        return headerOnly ? 1 : ((first - 192) << 8) + (hdr[1] & 0xFF) + 192;
      if (first < 255)
        return headerOnly ? 0 : 1L << (first & 0x1F);
      // 255: four big-endian octets follow.
      return headerOnly ? 4 : readOctets(hdr, 4);
    }
    // Old-format length types 0, 1 and 2 mean 1, 2 and 4 octets; type 3 is indeterminate.
    int lengthType = first & 3;
    if (lengthType == 3)
      return headerOnly ? 0 : -1;
    int octets = 1 << lengthType;
    return headerOnly ? octets : readOctets(hdr, octets);
  }

  private static long readOctets(byte[] hdr, int octets)
  {
    long value = 0;
    // Starts at hdr[1], after the first length octet or tag octet. Four octets fit in a long
    // without sign.
    for (int i = 1; i <= octets; i++)
      value = (value << 8) | (hdr[i] & 0xFF);
    return value;
  }

  /**
   * Writes a new-format length: one octet below 192, two below 8384, else 0xFF and four octets.
   * A partial length must be a power of two and is written as the one octet 224 + log2(len).
   */
  public static void writeLength(ByteBuilder out, int len, boolean partial)
  {
    if (partial)
    {
      // numberOfTrailingZeros is log2 only for a power of two. 512 gives 224 + 9 = 233.
      out.append((byte) (224 + Integer.numberOfTrailingZeros(len)));
    }
    else if (len < 192)
    {
      out.append((byte) len);
    }
    else if (len < 8384)
    {
      // Reverses the two-octet form: 1723 less 192 is 1531, written as 197 and 251.
      out.append((byte) (((len - 192) >> 8) + 192));
      out.append((byte) (len - 192));
    }
    else
    {
      out.append((byte) 0xFF);
      for (int shift = 24; shift >= 0; shift -= 8)
        out.append((byte) (len >>> shift));
    }
  }

  /** Whether a new-format first length octet starts a partial body length (224 to 254). */
  public static boolean isPartialLength(byte firstOctet)
  {
    // 255 is left out because it starts a five-octet length.
    int value = firstOctet & 0xFF;
    return value >= 224 && value < 255;
  }
}
