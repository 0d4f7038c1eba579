package FenraRel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Growable byte buffer. Whole numbers and strings appended through append(int), append(String) and
 * appendText are written as UTF-8 text; bytes go in raw through append(byte) and append(byte[]).
 */
class ByteBuilder
{
  private byte[] data = new byte[64];
  private int count = 0;

  public ByteBuilder()
  {
  }

  public void append(byte[] bytes)
  {
    append(bytes, bytes.length);
  }

  /** Appends the first len bytes of bytes. */
  public void append(byte[] bytes, int len)
  {
    // Grows to the larger of twice the capacity and the size needed. For example, 60 of 64 bytes
    // held plus 10 more gives 128.
    if (count + len > data.length)
      data = Arrays.copyOf(data, Math.max(data.length * 2, count + len));
    // len must not exceed bytes.length, or arraycopy throws.
    System.arraycopy(bytes, 0, data, count, len);
    count += len;
  }

  public void append(byte value)
  {
    append(new byte[] { value }, 1);
  }

  /** Appends the decimal text of value. */
  public void append(int value)
  {
    append(Integer.toString(value));
  }

  public void append(String text)
  {
    append(text.getBytes(StandardCharsets.UTF_8));
  }

  public void appendText(String text)
  {
    append(text);
  }

  /** A copy of the bytes held, exactly size() long. */
  public byte[] toByteArray()
  {
    return Arrays.copyOf(data, count);
  }

  public byte[] getBytes()
  {
    return toByteArray();
  }

  /** The backing array itself; only its first size() bytes are held data. */
  public byte[] getBuffer()
  {
    // A later append may replace this array with a larger one, so a reference kept from here can
    // go stale.
    return data;
  }

  public int length()
  {
    return count;
  }

  public int size()
  {
    return count;
  }

  public void clear()
  {
    // Keeps the allocated array and only resets the length.
    count = 0;
  }

  public void reset()
  {
    clear();
  }

  /** Replaces the content with bytes (none for null). */
  public void setBytes(byte[] bytes)
  {
    clear();
    if (bytes != null)
      append(bytes);
  }

  /** Replaces the content with the first len bytes of src. */
  public void assign(byte[] src, int len)
  {
    clear();
    append(src, len);
  }

  /** A copy of the bytes from offset to the end. */
  public byte[] take(int offset)
  {
    return Arrays.copyOfRange(data, offset, count);
  }

  /** Drops the first n bytes. */
  public void discard(int n)
  {
    // n must be between 0 and size(). The remaining bytes move to the front.
    System.arraycopy(data, n, data, 0, count - n);
    count -= n;
  }

  /** The content read as UTF-8 text. */
  public String getString()
  {
    return new String(data, 0, count, StandardCharsets.UTF_8);
  }

  public String getText()
  {
    return getString();
  }

  @Override
  public String toString()
  {
    return getString();
  }
}
