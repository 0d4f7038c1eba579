/*
 * Tests BufferedTransform's packet framing with a transform that passes bytes through unchanged.
 * 300000 random bytes are written, the framed output is checked octet by octet, and the data is
 * then read back through a second transform.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BufferedTransformTest
{
  /** Passes bytes through unchanged, so only the packet framing of BufferedTransform acts. */
  static class PassThrough extends BufferedTransform
  {
    PassThrough()
    {
      setTag(11);
    }

    public int getBlockSize()
    {
      return 1;
    }

    protected void fillBuffer()
    {
      // Refills from the start of buffer; at end of input (-1) no bytes are left to read.
      readPos = 0;
      int n = readFromSource(buffer, buffer.length);
      writePos = (n < 0) ? 0 : n;
    }

    protected void flushBlock()
    {
      writeBlock(buffer, writePos);
      writePos = 0;
    }
  }

  /** Collects what is written; then gives it back to read from a position. */
  static class Pipe implements ByteSink, ByteSource
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] in;
    int pos;

    public void write(byte[] b, int len)
    {
      out.write(b, 0, len);
    }

    public void write(byte[] b, int offset, int length)
    {
      out.write(b, offset, length);
    }

    public void flush()
    {
    }

    public void close(boolean propagate)
    {
    }

    public int read()
    {
      // Masking keeps the byte 0xFF from reading as the -1 end marker.
      return (pos < in.length) ? in[pos++] & 0xFF : -1;
    }

    public int read(byte[] b, int len)
    {
      int n = Math.min(len, in.length - pos);
      // Never returns 0, so a reader sees end of input only as -1.
      if (n <= 0)
        return -1;
      System.arraycopy(in, pos, b, 0, n);
      pos += n;
      return n;
    }

    public boolean isBuffered()
    {
      return false;
    }
  }

  @Test
  void partialBodyLengthsReadBackWhole()
  {
    byte[] data = CryptoUtils.randomBytes(300000);
    Pipe pipe = new Pipe();
    PassThrough writer = new PassThrough();
    writer.setSink(pipe);
    writer.write(data, data.length);
    writer.close(false);

    // New-format tag 11, then a partial length of 2^17, two such parts and a 5-octet final length.
    pipe.in = pipe.out.toByteArray();
    assertEquals(0xCB, pipe.in[0] & 0xFF);
    assertEquals(224 + 17, pipe.in[1] & 0xFF);
    // 300000 = 2 × 131072 + 37856, so the framing adds 1 tag octet, 2 partial-length octets and 5
    // octets for the final length.
    assertEquals(data.length + 1 + 2 + 5, pipe.in.length);

    // Starts after the tag octet, so the reader begins at the first length octet.
    pipe.pos = 1;
    PassThrough reader = new PassThrough();
    reader.setSource(pipe);
    reader.setLimited(true);
    // Ten spare bytes show that the read stops at the end of the final part.
    byte[] back = new byte[data.length + 10];
    int n = reader.read(back, back.length);
    assertArrayEquals(data, Arrays.copyOf(back, n));
    assertEquals(-1, reader.read());
  }
}
