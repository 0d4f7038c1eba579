package FenraRel;

import java.util.HexFormat;

/**
 * Static helpers between numbers and big-endian bytes, and bytes as hex text.
 */
public class ByteUtils {

    /**
     * The low length bytes of value, most significant first.
     */
    public static byte[] longToBytes(long value, int length) {
        // A length above 8 leaves the leading bytes 0. A length below 8 drops the high bytes, so
        // longToBytes(0x1234, 1) is {0x34}.
        byte[] bytes = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    public static byte[] intToBytes(int value) {
        // The int is sign-extended to long, but only its low 4 bytes are kept, so the bits stay
        // the same.
        return longToBytes(value, 4);
    }

    /**
     * Reads length bytes from offset as a big-endian number.
     */
    public static long bytesToLong(byte[] bytes, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            // & 0xff stops negative bytes from sign-extending. {0x01, (byte) 0xFF} reads as 511.
            // More than 8 bytes shifts the first ones out.
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    public static String toHex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }
}
