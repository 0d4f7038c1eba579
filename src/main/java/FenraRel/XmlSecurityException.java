package FenraRel;

/**
 * Unchecked error of XML signature or encryption processing, with an optional numeric code.
 */
class XmlSecurityException extends CodedException
{
	public XmlSecurityException(String message)
	{
		super(message);
	}

	public XmlSecurityException(int code, String message)
	{
		super(code, message);
	}

	/** The message of an exception, or its class name when it has none. */
	public static String messageOf(Exception ex)
	{
		// getMessage may be null, for example on a NullPointerException with no detail; the class
		// name keeps the reported text non-empty.
		return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
	}
}
