package FenraRel;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * Base64, text and identifier helpers of the XML security code. Decoding takes Base64 with line
 * breaks and other whitespace, as XML element values carry it.
 */
class CodecUtil
{
	public static String encodeBase64(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	/** Base64 as ASCII bytes, broken into 76-character lines when lineBreaks is set. */
	public static byte[] toBase64(byte[] data, boolean lineBreaks)
	{
		return lineBreaks ? Base64.getMimeEncoder(76, new byte[] { '\n' }).encode(data) : Base64.getEncoder().encode(data);
	}

	public static String asString(byte[] ascii)
	{
		return new String(ascii, StandardCharsets.US_ASCII);
	}

	public static byte[] decodeBase64(String text)
	{
		return Base64.getMimeDecoder().decode(text);
	}

	public static byte[] fromBase64(String text)
	{
		return decodeBase64(text);
	}

	public static byte[] getBytes(String text, String encoding)
	{
		try {
			return text.getBytes(isEmpty(encoding) ? "UTF-8" : encoding);
		} catch (UnsupportedEncodingException ex) {
			throw new XmlSecurityException("Unsupported encoding: " + encoding);
		}
	}

	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static String newGuid()
	{
		return UUID.randomUUID().toString();
	}
}
