package FenraRel;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
class Bytes
{
  /** A copy of length bytes of src from offset. */
  public static byte[] copyRange(byte[] src, int offset, int length)
  {
    // If offset + length runs past src, the copy is padded with zero bytes. An offset beyond
    // src.length throws.
    return Arrays.copyOfRange(src, offset, offset + length);
  }
}
