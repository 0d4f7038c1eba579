package FenraRel;

/**
 * Chaining modes over a block function supplied by a subclass: CBC (flags 0), ECB (1), CFB (2) or
 * OFB (3), with the IV taken at construction. Before each call of processBlock, block holds the
 * input block and mode says what the block function must do: 2 decrypt a block (ECB/CBC
 * decryption), 3 encrypt a block (ECB/CBC encryption), 4 encrypt the feedback register (CFB/OFB,
 * both directions). ECB and CBC take whole blocks only (no padding).
 */
abstract class CipherModeBase
{
	private static final int CBC = 0;
	private static final int CFB = 2;
	private static final int OFB = 3;

	protected boolean keySet = false;
	protected boolean ivSet = false;
	protected int mode;
	protected byte[] block;

	private final int blockSize;
	private final byte[] iv;
	private final int chaining;

	/** Copies ivLen bytes of iv from ivOff into an IV of ivSize bytes. */
	protected CipherModeBase(byte[] iv, int blockSize, int ivSize, int ivOff, int ivLen, int flags)
	{
		this.blockSize = blockSize;
		this.block = new byte[blockSize];
		this.iv = new byte[ivSize];
		if (iv != null) {
			// An IV shorter than ivSize leaves the rest zero; longer input is cut at ivSize.
			System.arraycopy(iv, ivOff, this.iv, 0, Math.min(ivLen, ivSize));
		}
		// Only the low two bits choose the chaining. ECB (1) is neither CBC nor feedback, so its
		// blocks go through alone.
		this.chaining = flags & 3;
	}

	protected abstract void processBlock() throws Exception;

	public byte[] encrypt(byte[] data) throws Exception
	{
		return run(data, true);
	}

	public byte[] decrypt(byte[] data) throws Exception
	{
		return run(data, false);
	}

	private byte[] run(byte[] data, boolean encrypt) throws Exception
	{
		// Subclasses set keySet and ivSet, and nothing runs until both hold.
		if (!keySet || !ivSet) {
			throw new ProcessingException("Key and IV must be set.");
		}
		boolean feedback = chaining == CFB || chaining == OFB;
		// Example: with 16-byte blocks and 20 bytes of data, ECB and CBC refuse (20 % 16 = 4),
		// while CFB and OFB run a 16-byte step and then a 4-byte step.
		if (!feedback && data.length % blockSize != 0) {
			throw new ProcessingException("Data must be a whole number of blocks.");
		}
		byte[] out = new byte[data.length];
		byte[] reg = new byte[blockSize];
		// The register restarts from the IV on every call, so each call is a message of its own;
		// an IV shorter than a block is zero-padded.
		System.arraycopy(iv, 0, reg, 0, Math.min(iv.length, blockSize));
		for (int off = 0; off < data.length; off += blockSize) {
			int n = Math.min(blockSize, data.length - off);
			if (feedback) {
				mode = 4;
				System.arraycopy(reg, 0, block, 0, blockSize);
				processBlock();
				// Only n bytes of keystream are used, so a short last block needs no padding.
				for (int i = 0; i < n; i++) {
					out[off + i] = (byte) (data[off + i] ^ block[i]);
				}
				// OFB feeds back the cipher output, CFB the ciphertext.
				System.arraycopy(chaining == OFB ? block : encrypt ? out : data, chaining == OFB ? 0 : off, reg, 0, n);
			} else {
				mode = encrypt ? 3 : 2;
				boolean cbc = chaining == CBC;
				for (int i = 0; i < blockSize; i++) {
					block[i] = (byte) (data[off + i] ^ (cbc && encrypt ? reg[i] : 0));
				}
				processBlock();
				for (int i = 0; i < blockSize; i++) {
					out[off + i] = (byte) (block[i] ^ (cbc && !encrypt ? reg[i] : 0));
				}
				if (cbc) {
					// CBC chains on the ciphertext: the output when encrypting, the input when
					// decrypting.
					System.arraycopy(encrypt ? out : data, off, reg, 0, blockSize);
				}
			}
		}
		return out;
	}
}
