package FenraRel;

/**
 * Receiver of a stream of bytes.
 */
interface ByteSink
{
  /** Takes the first len bytes of b. */
  void write(byte[] b, int len) throws ProcessingException;

  /** Takes length bytes of buffer from offset. */
  void write(byte[] buffer, int offset, int length) throws ProcessingException;

  void flush() throws ProcessingException;

  /** Ends the stream; propagate says whether a sink behind this one is closed too. */
  void close(boolean propagate) throws ProcessingException;
}
