package FenraRel;

import java.util.Vector;

/**
 * Splits XML text into markup items (tags, comments, CDATA sections, processing instructions,
 * declarations) and the character data between them.
 */
class XmlTokenizer
{
	public static void tokenize(Vector out, String xml)
	{
		int pos = 0;
		while (pos < xml.length()) {
			int lt = xml.indexOf('<', pos);
			// Text up to the next '<', or to the end when none is left, becomes one character-data
			// token.
			if (lt != pos) {
				int end = lt < 0 ? xml.length() : lt;
				out.add(new XmlToken(xml.substring(pos, end)));
				pos = end;
				continue;
			}
			// Comments, CDATA and processing instructions end at their own closing sequence, since
			// they may hold '>'; other markup ends at the first unquoted '>'.
			String close = xml.startsWith("<!--", pos) ? "-->"
					: xml.startsWith("<![CDATA[", pos) ? "]]>"
					: xml.startsWith("<?", pos) ? "?>" : null;
			int end = close != null ? xml.indexOf(close, pos) : tagEnd(xml, pos);
			if (end < 0) {
				throw new XmlSecurityException("Unterminated markup at offset " + pos + ".");
			}
			end += close != null ? close.length() : 1;
			out.add(new XmlToken(xml.substring(pos, end)));
			pos = end;
		}
	}

	/** Index of the '>' that ends the tag at pos; a '>' inside a quoted value does not count. */
	private static int tagEnd(String xml, int pos)
	{
		char quote = 0;
		for (int i = pos + 1; i < xml.length(); i++) {
			char c = xml.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return i;
			}
		}
		return -1;
	}
}
