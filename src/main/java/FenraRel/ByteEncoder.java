package FenraRel;

/**
 * Encodes bytes as text bytes; mode 8 is lower-case hex, the one encoding the signers use.
 */
public class ByteEncoder
{
  public static byte[] encode(byte[] data, int mode)
  {
    // Any other mode throws instead of falling back to hex.
    if (mode != 8) {
      throw new IllegalArgumentException("Encoding mode " + mode + " is not supported.");
    }
    StringBuilder hex = new StringBuilder();
    for (byte b : data) {
      // The high nibble is masked after the shift, so negative bytes still give one digit each:
      // 0x0A becomes "0a" and 0xFF becomes "ff".
      hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
    }
    return hex.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
  }
}
