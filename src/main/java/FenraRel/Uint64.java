/*
 * Models an unsigned 64-bit integer on top of a non-negative BigInteger, built from a long or from
 * bytes read as a big-endian magnitude. Each arithmetic and bitwise method returns a new instance
 * masked to 64 bits and leaves both operands unchanged. Sums and products therefore wrap like
 * unsigned long arithmetic, and subtraction below zero wraps to the top of the range. toBytes
 * always gives eight big-endian bytes.
 */
package FenraRel;

import java.math.BigInteger;

public class Uint64 {
    /**
     * All 64 low bits set; and-ing with it keeps the low 64 bits, dropping carries and turning a
     * negative into its two's-complement form, so 0 - 1 becomes 2^64 - 1.
     */
    public static final BigInteger MASK_64 = new BigInteger("FFFFFFFFFFFFFFFF", 16);
    private BigInteger value;

    public Uint64() {
        this.value = BigInteger.ZERO;
    }

    public Uint64(long number) {
        this(ByteUtils.longToBytes(number, 8), 0);
    }

    public Uint64(byte[] bytes, int offset) {
        this(bytes, offset, 8);
    }

    public Uint64(byte[] bytes, int offset, int length) {
        byte[] source = bytes;
        // The range is copied only if it fits; if offset + length runs past the array, the whole
        // array is read instead.
        if (bytes.length >= offset + length) {
            source = new byte[length];
            System.arraycopy(bytes, offset, source, 0, length);
        }
        // Signum 1 reads the bytes as an unsigned magnitude, so eight 0xFF bytes give 2^64 - 1,
        // not -1.
        this.value = new BigInteger(1, source);
    }

    public void setFromBytes(byte[] bytes, int offset) {
        setFromBytesRange(bytes, offset, 8);
    }

    /**
     * Uses the same range rule as the three-argument constructor.
     */
    public void setFromBytesRange(byte[] bytes, int offset, int length) {
        byte[] source = bytes;
        if (bytes.length >= offset + length) {
            source = new byte[length];
            System.arraycopy(bytes, offset, source, 0, length);
        }
        this.value = new BigInteger(1, source);
    }

    public byte[] toBytes() {
        // toByteArray adds a zero sign byte when the top bit is set, so 2^63 gives nine bytes and
        // the longer case keeps the last eight; shorter results are left-padded, so 1 becomes
        // seven zero bytes then 01.
        byte[] bigIntBytes = this.value.toByteArray();
        if (bigIntBytes.length < 8) {
            byte[] result = new byte[8];
            System.arraycopy(bigIntBytes, 0, result, 8 - bigIntBytes.length, bigIntBytes.length);
            return result;
        }
        if (bigIntBytes.length > 8) {
            byte[] result = new byte[8];
            System.arraycopy(bigIntBytes, bigIntBytes.length - 8, result, 0, 8);
            return result;
        }
        return bigIntBytes;
    }

    public long toLong() {
        return ByteUtils.bytesToLong(toBytes(), 0, 8);
    }

    public void reset() {
        this.value = BigInteger.ZERO;
    }

    public Uint64 add(Uint64 other) {
        Uint64 result = new Uint64();
        result.value = this.value.add(other.value);
        result.truncate();
        return result;
    }

    public Uint64 addInt(int otherInt) {
        Uint64 result = new Uint64();
        // The int's bytes are read as a non-negative magnitude, so a negative argument is never
        // subtracted.
        BigInteger otherBig = new BigInteger(1, ByteUtils.intToBytes(otherInt));
        result.value = this.value.add(otherBig);
        result.truncate();
        return result;
    }

    public Uint64 subtract(Uint64 other) {
        Uint64 result = new Uint64();
        result.value = this.value.subtract(other.value);
        result.truncate();
        return result;
    }

    public Uint64 subtractInt(int otherInt) {
        Uint64 result = new Uint64();
        BigInteger otherBig = new BigInteger(1, ByteUtils.intToBytes(otherInt));
        result.value = this.value.subtract(otherBig);
        result.truncate();
        return result;
    }

    public Uint64 multiply(Uint64 other) {
        Uint64 result = new Uint64();
        result.value = this.value.multiply(other.value);
        result.truncate();
        return result;
    }

    public Uint64 multiplyInt(int otherInt) {
        Uint64 result = new Uint64();
        BigInteger otherBig = new BigInteger(1, ByteUtils.intToBytes(otherInt));
        result.value = this.value.multiply(otherBig);
        result.truncate();
        return result;
    }

    /**
     * Both factors are read as non-negative magnitudes before multiplying, then masked.
     */
    public static Uint64 productOf(int a, int b) {
        Uint64 result = new Uint64();
        BigInteger aBig = new BigInteger(1, ByteUtils.intToBytes(a));
        BigInteger bBig = new BigInteger(1, ByteUtils.intToBytes(b));
        result.value = aBig.multiply(bBig);
        result.truncate();
        return result;
    }

    public Uint64 mod(Uint64 other) {
        Uint64 result = new Uint64();
        // BigInteger.mod throws ArithmeticException when the divisor is zero.
        result.value = this.value.mod(other.value);
        result.truncate();
        return result;
    }

    public Uint64 shiftRight(int bits) {
        Uint64 result = new Uint64();
        // The stored value is never negative, so the shift fills with zeros, as a logical shift
        // does.
        result.value = this.value.shiftRight(bits);
        result.truncate();
        return result;
    }

    public Uint64 and(Uint64 other) {
        Uint64 result = new Uint64();
        result.value = this.value.and(other.value);
        result.truncate();
        return result;
    }

    public Uint64 xor(Uint64 other) {
        Uint64 result = new Uint64();
        result.value = this.value.xor(other.value);
        result.truncate();
        return result;
    }

    private void truncate() {
        this.value = this.value.and(MASK_64);
    }

    public int compareWith(Uint64 other) {
        // Compares as unsigned values, because every constructor and masked result keeps the
        // BigInteger non-negative.
        return this.value.compareTo(other.value);
    }

    @Override
    public String toString() {
        // Uses toByteArray rather than toBytes, so the byte count follows the value instead of a
        // fixed eight.
        return ByteUtils.toHex(this.value.toByteArray());
    }
}
