package FenraRel;

/**
 * Signature subpacket (RFC 4880 / RFC 9580 section 5.2.3) under the record names: initialize is
 * setHeader, ensureDecoded is ensureParsed, encode and decode write and read the body.
 */
abstract class BinaryRecord extends Packet
{
  public void initialize(int type, boolean critical)
  {
    setHeader(type, critical);
  }

  protected void ensureDecoded()
  {
    ensureParsed();
  }

  /** Appends len bytes of the body (text) to buffer. */
  protected void readString(ByteBuilder buffer, int len)
  {
    readBytes(buffer, len);
  }

  /** Appends text to buffer as UTF-8. */
  protected void encodeString(ByteBuilder buffer, String text)
  {
    buffer.append(text);
  }

  @Override
  protected void write(ByteBuilder buffer)
  {
    // The body is encoded into its own buffer first and then appended whole to buffer.
    ByteArrayBuilder content = new ByteArrayBuilder();
    encode(content);
    buffer.append(content.getBytes(), content.length());
  }

  @Override
  protected void parse()
  {
    decode();
  }

  protected abstract void encode(ByteArrayBuilder buffer) throws StreamException;

  protected abstract void decode() throws StreamException;
}
