package FenraRel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Two-step decoding of XML bytes in a charset: decodeBytes keeps one char per byte so the markup
 * can be split safely; convert then decodes each piece in the charset.
 */
class CharsetCodec
{
	private final Charset charset;

	public CharsetCodec(String charsetName)
	{
		// No charset name means UTF-8, and an unknown one throws here.
		charset = Charset.forName(charsetName == null || charsetName.length() == 0 ? "UTF-8" : charsetName);
	}

	public String decodeBytes(byte[] data)
	{
		// ISO-8859-1 maps each byte to the char of equal value, so convert gets back the exact
		// bytes.
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	public String convert(String text)
	{
		return new String(text.getBytes(StandardCharsets.ISO_8859_1), charset);
	}
}
