package FenraRel;

/**
 * XTEA block function (Needham and Wheeler, 1997): 64-bit blocks as two big-endian words, a
 * 128-bit key as four big-endian words, a given number of cycles and a starting value of the
 * round sum (0 for standard XTEA).
 */
class BlockCipherCore
{
	private static final int DELTA = 0x9E3779B9;

	/** Splits the 16-byte key into four words. */
	public static void expandKey(byte[] key, int[] roundKeys)
	{
		// key needs at least 16 bytes and roundKeys at least 4 entries.
		for (int i = 0; i < 4; i++) {
			roundKeys[i] = getInt(key, i * 4);
		}
	}

	/**
	 * rounds counts XTEA cycles, and each loop pass updates both halves. k must hold four words
	 * from expandKey.
	 */
	public static void encipher(byte[] block, int[] k, int rounds, int counter)
	{
		int v0 = getInt(block, 0);
		int v1 = getInt(block, 4);
		int sum = counter;
		for (int i = 0; i < rounds; i++) {
			// The key word is chosen by sum & 3 before sum advances and by (sum >>> 11) & 3 after
			// it. decipher must undo these in the exact reverse order.
			v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
			sum += DELTA;
			v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
		}
		putInt(v0, block, 0);
		putInt(v1, block, 4);
	}

	public static void decipher(byte[] block, int[] k, int rounds, int counter)
	{
		int v0 = getInt(block, 0);
		int v1 = getInt(block, 4);
		// Starts at the final sum of encipher. int overflow wraps the same way in both, so
		// decipher undoes encipher for the same k, rounds and counter.
		int sum = counter + DELTA * rounds;
		for (int i = 0; i < rounds; i++) {
			v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
			sum -= DELTA;
			v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
		}
		putInt(v0, block, 0);
		putInt(v1, block, 4);
	}

	private static int getInt(byte[] b, int off)
	{
		// & 0xFF keeps each byte from sign-extending into the higher bits.
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
	}

	private static void putInt(int v, byte[] b, int off)
	{
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
