package FenraRel;

/**
 * Supplier of a stream of bytes.
 */
interface ByteSource
{
  /** The next byte (0-255), or -1 at end of input. */
  int read() throws ProcessingException;

  /** Reads up to len bytes into b from index 0; the count read, or -1 at end of input. */
  int read(byte[] b, int len) throws ProcessingException;

  /** Whether the source keeps its own buffer. */
  boolean isBuffered();
}
