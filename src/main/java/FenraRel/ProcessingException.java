package FenraRel;

/**
 * Unchecked error of a processing step, with an optional numeric error code.
 */
class ProcessingException extends RuntimeException
{
	final int code;

	public ProcessingException(String message)
	{
		this(0, message);
	}

	public ProcessingException(int code, String message)
	{
		super(message);
		this.code = code;
	}
}
