package FenraRel;

/**
 * A DER element with an explicit context tag (such as [0], tag 0xA0) around one inner element.
 */
class Asn1Tagged extends Asn1Element
{
  Asn1Element inner;

  public Asn1Tagged(int tag)
  {
    this.tag = tag;
  }

  /** Parses the tagged element at offset, its contents read into inner; returns the offset after it. */
  public int parseTagged(byte[] data, int offset, Asn1Any inner)
  {
    this.inner = inner;
    return parse(data, offset);
  }

  @Override
  protected int parseContent(byte[] data, int offset)
  {
    offset = this.inner.parse(data, offset);
    // A failed inner parse leaves this element not valid.
    if (!this.inner.valid) {
      return offset;
    }
    // Valid only when the inner element fills the contents exactly.
    return finishParse(data, offset);
  }

  @Override
  public void writeContents(Asn1Buffer w)
  {
    Asn1Buffer data = new Asn1Buffer();
    // With no inner element this writes an empty element: the tag and length 0.
    if (this.inner != null) {
      this.inner.writeContents(data);
    }
    data.wrap(this.tag);
    w.write(data.toByteArray());
  }
}
