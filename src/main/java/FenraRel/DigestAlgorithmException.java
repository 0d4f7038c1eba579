package FenraRel;

/**
 * A digest method is not known or not available.
 */
class DigestAlgorithmException extends Exception
{
	/**
	 * Holds only a message; any underlying exception is not kept as its cause.
	 */
	public DigestAlgorithmException(String message)
	{
		super(message);
	}
}
