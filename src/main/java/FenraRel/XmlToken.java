package FenraRel;

/**
 * One piece of an XML text: a markup item ("<...>") or a run of character data.
 */
class XmlToken
{
	/**
	 * Kept exactly as in the source, including the angle brackets of markup.
	 */
	private String text;

	public XmlToken(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
