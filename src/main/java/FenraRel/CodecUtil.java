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
		// Line breaks are LF only, every 76 characters; without them the output is one unbroken
		// line.
		return lineBreaks ? Base64.getMimeEncoder(76, new byte[] { '\n' }).encode(data) : Base64.getEncoder().encode(data);
	}

	public static String asString(byte[] ascii)
	{
		return new String(ascii, StandardCharsets.US_ASCII);
	}

	public static byte[] decodeBase64(String text)
	{
		// The MIME decoder skips characters outside the Base64 alphabet, such as line breaks and
		// spaces.
		return Base64.getMimeDecoder().decode(text);
	}

	public static byte[] fromBase64(String text)
	{
		return decodeBase64(text);
	}

	public static byte[] getBytes(String text, String encoding)
	{
		try {
			// A null or empty encoding means UTF-8, and an unknown name becomes
			// XmlSecurityException.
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
		// Two nulls are equal, and null never equals a string.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static String newGuid()
	{
		return UUID.randomUUID().toString();
	}

	public static byte[] copy(byte[] data)
	{
		// The clone can change without affecting data.
		return data == null ? null : data.clone();
	}

	/** Text bytes as a string: UTF-8 without a byte-order mark, line ends as LF. */
	public static String normalizeText(byte[] data)
	{
		String text = new String(data, StandardCharsets.UTF_8);
		// Only a mark at the very start is removed, and a lone CR stays as it is.
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		return text.replace("\r\n", "\n");
	}

	/** The SHA-256 of the data. */
	public static byte[] computeHash(byte[] data)
	{
		try {
			return java.security.MessageDigest.getInstance("SHA-256").digest(data);
		} catch (java.security.NoSuchAlgorithmException ex) {
			// SHA-256 is required on every Java platform, so this is not expected.
			throw new IllegalStateException(ex);
		}
	}

	/** A short identifier unique to this call. */
	public static String uniqueId()
	{
		// Masking the sign bit keeps the hex positive: at most 16 digits and never a minus.
		return Long.toHexString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
	}

	/** Texts equal but for case. */
	public static boolean textEquals(String a, String b)
	{
		return equalsIgnoreCase(a, b);
	}

	/** Byte arrays with the same bytes, none counting as empty; two empty arrays are not a match. */
	public static boolean bytesEqual(byte[] a, byte[] b)
	{
		return a != null && b != null && a.length > 0 && java.util.Arrays.equals(a, b);
	}

	/** DER bytes as PEM (RFC 7468) with the label, lines ending in CRLF. */
	public static byte[] toPem(byte[] der, String label)
	{
		String body = Base64.getMimeEncoder(64, new byte[] { '\r', '\n' }).encodeToString(der);
		// Empty der puts END right after BEGIN, with no blank line between.
		return ("-----BEGIN " + label + "-----\r\n" + body + (body.length() > 0 ? "\r\n" : "") + "-----END " + label + "-----\r\n")
				.getBytes(StandardCharsets.US_ASCII);
	}

	public static String bytesToString(byte[] data)
	{
		return new String(data, StandardCharsets.UTF_8);
	}
}
