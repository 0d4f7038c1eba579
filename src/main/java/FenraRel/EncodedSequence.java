/*
 * Holds a list of child items under a fixed tag. Decoding reads items back to back until the end
 * of the buffer. Encoding writes each child into a temporary encoder, wraps the result with the
 * tag and copies the bytes to the target.
 */
package FenraRel;

import java.util.Vector;

class EncodedSequence extends Asn1Object
{
  Vector elements;

  public EncodedSequence()
  {
    elements = new Vector();
    tag = 48;
  }

  @Override
  protected int decodeContents(byte[] data, int i)
  {
    while(i < data.length)
    {
      Asn1Item item = new Asn1Item();
      // Each item's decode returns the offset after it, and the loop depends on that offset
      // advancing.
      i = item.decode(data, i);
      elements.add(item);
    }

    return finishDecode(data, i);
  }

  @Override
  public void encode(Asn1Encoder target) throws ErrorCodeException
  {
    Asn1Encoder asn1encoder = new Asn1Encoder();
    for(int i = 0; i < elements.size(); i++)
      ((Asn1Item)elements.get(i)).encode(asn1encoder);

    asn1encoder.wrapWithTag(tag);
    target.writeBytes(asn1encoder.toByteArray());
  }
}
