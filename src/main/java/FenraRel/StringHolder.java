package FenraRel;

/**
 * Output parameter for one string.
 */
class StringHolder
{
	/**
	 * Starts empty rather than null, so reading before any set gives "".
	 */
	private String value = "";

	public StringHolder()
	{
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
