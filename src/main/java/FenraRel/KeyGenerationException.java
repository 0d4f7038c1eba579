package FenraRel;

/**
 * A key pair or key share could not be made.
 */
class KeyGenerationException extends Exception
{
	public KeyGenerationException(Throwable cause)
	{
		// The message is taken from the cause, which must not be null.
		super(cause.getMessage(), cause);
	}
}
