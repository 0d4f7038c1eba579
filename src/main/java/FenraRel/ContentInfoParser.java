/*
 * Reads and writes an ASN.1 SEQUENCE (tag 0x30) of an object identifier followed by a [0]-tagged
 * value (0xa0). writeContents encodes both parts into a scratch buffer, wraps them in the tag and
 * copies the bytes out, and parseContent reads them back in the same order.
 */
package FenraRel;

class ContentInfoParser extends Asn1Element 
{
    Asn1ObjectId contentType = new Asn1ObjectId(); //OID de Content Type
    Asn1Tagged contentData = new Asn1Tagged(0xa0); //Conteúdo
    
    public ContentInfoParser()
    {
        tag = 0x30;
    }

    @Override
    public void writeContents(Asn1Buffer w) throws EngineException
    {
        Asn1Buffer data = new Asn1Buffer();
        contentType.writeContents(data);
        contentData.writeContents(data);
        data.wrap(tag);
        
        w.write(data.toByteArray());
    }
    
    @Override
    protected int parseContent(byte[] data, int offset)
    {
        offset = contentType.parse(data, offset);
        // An invalid identifier ends parsing at the offset reached so far, before the tagged part
        // is read.
        if (!contentType.valid)
            return offset;
        
        if (contentType.value.equals("1.2.840.113549.1.9.22.1"))
        {
            offset = contentData.parseTagged(data, offset, new Asn1Any());
            if (!contentData.valid) return offset;
        }
        else
        {
            new EngineException(224, "Unrecognized Content-Type object identifier " + contentType.value);
        }

        return finishParse(data, offset);
    }
}
