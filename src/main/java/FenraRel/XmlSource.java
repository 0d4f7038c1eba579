package FenraRel;

import java.util.Vector;

/**
 * Tokens of an XML text to build a document from, with how to read them: whether character data
 * of only whitespace is skipped, and whether end tags must match (strict) or close open elements
 * up to the one they name.
 */
class XmlSource
{
	/**
	 * Empty by default, so a source that is never set yields no tokens.
	 */
	Vector tokens = new Vector();
	boolean skipWhitespace;
	boolean strict;

	public XmlSource()
	{
	}

	public void setTokens(Vector tokens, boolean skipWhitespace, boolean strict)
	{
		// The vector is kept, not copied, so later changes to it show through.
		this.tokens = tokens;
		this.skipWhitespace = skipWhitespace;
		this.strict = strict;
	}
}
