package FenraRel;

import java.security.MessageDigest;

/**
 * Running message digest of one hash algorithm.
 */
class Digester
{
	private final MessageDigest md;

	/**
	 * Uses the given MessageDigest itself, so every update and digest call runs on it.
	 */
	public Digester(MessageDigest md)
	{
		this.md = md;
	}

	public void update(byte[] data)
	{
		md.update(data);
	}

	/** The digest of all data so far; the digester starts again empty. */
	public byte[] digest()
	{
		return md.digest();
	}
}
