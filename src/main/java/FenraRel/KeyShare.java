package FenraRel;

import java.math.BigInteger;

/**
 * A TLS 1.3 key share (RFC 8446 section 4.2.8) of one named group: the local key pair and the
 * share taken from the peer.
 */
abstract class KeyShare
{
	/** The named group (TLS Supported Groups code point). */
	protected int group;

	public KeyShare()
	{
	}

	public abstract void setPrivateValue(BigInteger d);

	public abstract void setPublicValue(BigInteger y);

	public abstract void computePublicValue();

	/** The local share as sent to the peer. */
	public abstract byte[] getPublicKey();

	/**
	 * The encoding of this form is left to each subclass.
	 */
	public abstract byte[] getEncodedPublicKey();

	/** Takes the peer's share. */
	public abstract void setPublicKey(byte[] key);

	public abstract byte[] getPrivateKey();

	public abstract byte[] getEncodedPrivateKey();
}
