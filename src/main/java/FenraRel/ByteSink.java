package FenraRel;

/**
 * Receiver of a byte stream: takes writes, flushes and is closed; as a ByteChunkSink it also
 * takes byte ranges.
 */
interface ByteSink extends ByteChunkSink
{
	/** Writes the first len bytes of b. */
	public void write(byte[] b, int len) throws ProcessingException;

	public void flush() throws ProcessingException;

	public void close(boolean doNotSendClose) throws ProcessingException;
}
