package FenraRel;

import java.util.Base64;

/**
 * Key bytes, also settable as Base64 text (setText, then decode).
 */
class KeyData
{
	private String text = "";
	private byte[] bytes = new byte[0];

	public KeyData()
	{
	}

	public void setText(String text)
	{
		// The bytes stay as they were until decode runs.
		this.text = text;
	}

	/** Decodes the Base64 text into the key bytes. */
	public void decode()
	{
		// The MIME decoder skips line breaks, so wrapped Base64 text decodes.
		bytes = Base64.getMimeDecoder().decode(text);
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	public void setBytes(byte[] bytes)
	{
		this.bytes = bytes;
	}
}
