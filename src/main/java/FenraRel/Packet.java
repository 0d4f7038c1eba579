package FenraRel;

import java.util.Arrays;

/**
 * OpenPGP packet (RFC 4880 / RFC 9580 section 4, set up with setTag) or signature subpacket
 * (section 5.2.3, set up with setHeader). A body read in through setEncoded is parsed on first
 * use; getEncoded writes the header and the body the subclass writes from its fields. Subclasses
 * read and write their fields through the number, byte and S2K helpers here.
 */
abstract class Packet extends PacketBase
{
  /** Text that toString builds; output is the same buffer under a second name. */
  protected ByteBuilder description = new ByteBuilder();
  /**
   * Both names refer to one buffer, so text written through output is cleared and rebuilt by
   * toString.
   */
  protected ByteBuilder output = description;

  private boolean subpacket = false;
  private boolean critical = false;
  private byte[] body = null;
  private int bodyPos = 0;
  /**
   * True by default: a packet built in code already holds its fields. Only setEncoded clears it.
   */
  private boolean parsed = true;

  /** Makes this a signature subpacket of the given type, critical or not. */
  public void setHeader(int type, boolean critical)
  {
    // A subpacket keeps its type in the tag.
    setTag(type);
    this.subpacket = true;
    this.critical = critical;
  }

  /** Parses the body read in, once, before its fields are used. */
  protected void ensureParsed()
  {
    if (!parsed)
    {
      // Set before readBody, so a field getter that readBody calls does not start the parse again.
      parsed = true;
      // Parsing always starts at the first byte of the body.
      bodyPos = 0;
      readBody();
    }
  }

  /** The fields were changed: they now hold the packet, so a body read in is not parsed over them. */
  protected void markModified()
  {
    parsed = true;
    // The old body is dropped, so nothing can read it over the changed fields.
    body = null;
  }

  private void need(int n)
  {
    // Every body read checks here, so reading past the end throws PacketException 105.
    if (bodyPos + n > body.length)
      throw new PacketException(105, CryptoUtils.getErrorMessage(105));
  }

  /** Reads an nBytes big-endian number from the body. */
  protected int readNumber(int nBytes)
  {
    need(nBytes);
    int value = 0;
    for (int i = 0; i < nBytes; i++)
      value = (value << 8) | (body[bodyPos++] & 0xFF);
    return value;
  }

  protected int readInt(int nBytes)
  {
    return readNumber(nBytes);
  }

  /** Writes value as an nBytes big-endian number. */
  protected void writeNumber(ByteBuilder buffer, int value, int nBytes)
  {
    // Writes the low nBytes bytes, high first, and drops higher bytes. 258 with nBytes 2 gives 01
    // 02.
    for (int shift = (nBytes - 1) * 8; shift >= 0; shift -= 8)
      buffer.append((byte) (value >>> shift));
  }

  protected void writeInt(ByteBuilder buffer, int value, int nBytes)
  {
    writeNumber(buffer, value, nBytes);
  }

  /** Appends len bytes of the body to buffer; -1 takes the rest of the body. */
  protected void readBytes(ByteBuilder buffer, int len)
  {
    if (len < 0)
      len = body.length - bodyPos;
    need(len);
    buffer.append(Arrays.copyOfRange(body, bodyPos, bodyPos + len), len);
    bodyPos += len;
  }

  protected void readS2k(S2k s2k)
  {
    // The S2K reads from the current position and returns the position after it, which later reads
    // go on from.
    bodyPos = s2k.read(body, bodyPos);
  }

  protected void writeS2k(ByteBuilder buffer, S2k s2k)
  {
    s2k.write(buffer);
  }

  /** Writes the body; by default through write. */
  protected void writeBody(PacketBuffer buffer) throws PacketException
  {
    write(buffer);
  }

  /** Writes the body of a packet with no fields: nothing. */
  protected void write(ByteBuilder buffer) throws CodedException
  {
  }

  /** Reads the fields from the body; by default through parse. */
  protected void readBody() throws PacketException
  {
    parse();
  }

  /** Reads the body of a packet with no fields: nothing. */
  protected void parse() throws CodedException
  {
  }

  /**
   * The whole packet: a new-format header (0xC0 | tag, then the body length), or for a
   * subpacket the length of type and body, then the type octet with 0x80 when critical.
   */
  public byte[] getEncoded()
  {
    // A packet read in gets its fields from the body before writeBody writes them out again.
    ensureParsed();
    PacketBuffer content = new PacketBuffer();
    writeBody(content);
    ByteBuilder packet = new ByteBuilder();
    if (subpacket)
    {
      // A subpacket length counts the type octet, so a 4-byte body is written with length 5.
      writeLength(packet, content.size() + 1, false);
      // The high bit of the type octet marks the subpacket as critical.
      packet.append((byte) (getTag() | (critical ? 0x80 : 0)));
    }
    else
    {
      // 0xC0 sets the always-one bit and the new-format bit, so the tag must fit in six bits (0 to
      // 63).
      packet.append((byte) (0xC0 | getTag()));
      // A packet's length covers the body only.
      writeLength(packet, content.size(), false);
    }
    packet.append(content.getBytes(), content.size());
    return packet.toByteArray();
  }

  /**
   * Reads a whole packet (new or old format header) or subpacket; its body is parsed when a
   * field is first asked for.
   */
  public void setEncoded(byte[] data)
  {
    int first = data[0] & 0xFF;
    int pos;
    long length;
    if (subpacket)
    {
      // Up to five length octets: 0xFF and four more. copyOf pads a short input with zeros, so
      // parseLength stays within hdr.
      byte[] hdr = Arrays.copyOf(data, 5);
      // One octet plus the extra length octets gives the index of the type octet. A one-octet
      // length gives 1.
      pos = 1 + (int) parseLength(hdr, true, true);
      // Less the type octet, which the subpacket length includes.
      length = parseLength(hdr, true, false) - 1;
      int type = data[pos++] & 0xFF;
      setTag(type & 0x7F);
      critical = (type & 0x80) != 0;
    }
    else if ((first & 0x40) != 0)
    {
      // New format: the tag is in the low six bits.
      setTag(first & 0x3F);
      // hdr starts at the first length octet, after the tag octet.
      byte[] hdr = Arrays.copyOfRange(data, 1, 6);
      // The tag octet, the first length octet and the extra length octets. A two-octet length
      // gives 3.
      pos = 2 + (int) parseLength(hdr, true, true);
      length = parseLength(hdr, true, false);
    }
    else
    {
      // Old format: the tag is in bits 5 to 2, and the low two bits give the length type.
      setTag((first >> 2) & 0x0F);
      byte[] hdr = Arrays.copyOf(data, 5);
      // In old format hdr starts at the tag octet, so one-octet length type 0 gives pos 2.
      pos = 1 + (int) parseLength(hdr, false, true);
      length = parseLength(hdr, false, false);
      // An indeterminate length (-1) makes the body run to the end of data.
      if (length < 0)
        length = data.length - pos;
    }
    if (pos + length > data.length)
      throw new PacketException(105, CryptoUtils.getErrorMessage(105));
    body = Arrays.copyOfRange(data, pos, pos + (int) length);
    // Parsing waits until a field is first used.
    parsed = false;
  }

  /** Starts description with the tag (or subpacket type); subclasses append their fields. */
  @Override
  public String toString()
  {
    // Cleared first, so calling toString again does not repeat the text.
    description.clear();
    if (subpacket)
    {
      description.append("Subpacket type: ");
      description.append(getTag());
      if (critical)
        description.append(" (critical)");
    }
    else
    {
      description.append("Packet tag: ");
      description.append(getTag());
    }
    return description.getText();
  }
}
