package FenraRel;

/**
 * Growable byte buffer: bytes are appended at the end and read back as one array.
 */
class ByteBuilder
{
	private byte[] data = new byte[64];
	private int size = 0;

	public ByteBuilder()
	{
	}

	public void append(byte[] b)
	{
		append(b, b.length);
	}

	/** Appends the first len bytes of b. */
	public void append(byte[] b, int len)
	{
		if (size + len > data.length) {
			byte[] grown = new byte[Math.max(data.length * 2, size + len)];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
		System.arraycopy(b, 0, data, size, len);
		size += len;
	}

	/** A copy of the bytes appended so far. */
	public byte[] toByteArray()
	{
		byte[] out = new byte[size];
		System.arraycopy(data, 0, out, 0, size);
		return out;
	}

	public byte[] getBytes()
	{
		return toByteArray();
	}

	public int length()
	{
		return size;
	}

	public void clear()
	{
		size = 0;
	}
}
