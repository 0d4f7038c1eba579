package FenraRel;

/**
 * Protocol message as one BER element: the message type is the identifier octet (e.g. 161 = 0xA1,
 * context-specific constructed [1]), followed by the DER length and the content octets.
 */
class MessageBase
{
	protected int type;
	protected byte[] content = new byte[0];

	public MessageBase()
	{
	}

	/** Identifier octet, length, content. */
	public byte[] encode()
	{
		ByteBuilder out = new ByteBuilder();
		out.append(new byte[] { (byte) type });
		int len = content.length;
		if (len < 128) {
			out.append(new byte[] { (byte) len });
		} else {
			// Long form: the fewest octets that hold len, after a count octet. E.g. 300 needs two
			// and is encoded as 82 01 2C.
			int n = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
			byte[] lenBytes = new byte[n + 1];
			lenBytes[0] = (byte) (0x80 | n);
			for (int i = 0; i < n; i++) {
				// Most significant octet first, right after the count octet.
				lenBytes[n - i] = (byte) (len >>> (8 * i));
			}
			out.append(lenBytes);
		}
		out.append(content);
		return out.toByteArray();
	}

	/** Reads an encoded message of this message's type into this message. */
	public void decode(byte[] data)
	{
		// The first octet is compared unsigned, so a type of 161 matches a leading 0xA1.
		if (data.length < 2 || (data[0] & 0xFF) != type) {
			throw new ProcessingException("Not a message of type " + type + ".");
		}
		int pos = 1;
		int len = data[pos++] & 0xFF;
		if (len >= 128) {
			int n = len & 0x7F;
			len = 0;
			for (int i = 0; i < n && pos < data.length; i++) {
				len = (len << 8) | (data[pos++] & 0xFF);
			}
		}
		// Four length octets can give a negative int; that is refused here just like a length
		// running past the data.
		if (len < 0 || pos + len > data.length) {
			throw new ProcessingException("Message length exceeds the data.");
		}
		content = new byte[len];
		System.arraycopy(data, pos, content, 0, len);
	}
}
