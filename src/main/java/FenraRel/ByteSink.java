package FenraRel;

import java.util.Arrays;

/**
 * Receiver of a stream of bytes.
 */
interface ByteSink extends ByteChunkSink
{
  /** Takes the first len bytes of b. */
  void write(byte[] b, int len) throws ProcessingException;

  /** Takes length bytes of buffer from offset; by default through write(byte[], int). */
  default void write(byte[] buffer, int offset, int length) throws ProcessingException
  {
    // Copies the range first. copyOfRange zero-fills whatever lies past the end of buffer, and an
    // offset beyond buffer.length throws.
    write(Arrays.copyOfRange(buffer, offset, offset + length), length);
  }

  void flush() throws ProcessingException;

  /** Ends the stream; propagate says whether a sink behind this one is closed too. */
  void close(boolean propagate) throws ProcessingException;
}
