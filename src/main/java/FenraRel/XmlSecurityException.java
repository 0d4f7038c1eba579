package FenraRel;

/**
 * Unchecked error of XML signature or encryption processing, with an optional numeric code.
 */
class XmlSecurityException extends RuntimeException
{
	final int code;

	public XmlSecurityException(String message)
	{
		this(0, message);
	}

	public XmlSecurityException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	/** The message of an exception, or its class name when it has none. */
	public static String messageOf(Exception ex)
	{
		return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
	}
}
