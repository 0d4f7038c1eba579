package FenraRel;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.XECPrivateKey;
import java.security.interfaces.XECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPublicKeySpec;
import javax.crypto.KeyAgreement;

/**
 * (EC)DHE key share on secp256r1 (curve 0), secp384r1 (curve 1) or X25519 (curve 5): the local key
 * pair, the peer's share and the shared secret of the two (RFC 8446 section 4.2.8.2, RFC 7748).
 * NIST curve shares are uncompressed points, X25519 shares 32 little-endian bytes.
 */
class EcKeyShare
{
	/**
	 * Defaults to secp256r1; setCurve takes only 0, 1 and 5.
	 */
	private int curve = 0;
	private KeyPair keyPair;
	private PublicKey peerKey;

	public EcKeyShare()
	{
	}

	/**
	 * Set this before generateKeys and setPublicKey, since both choose the algorithm and sizes by
	 * the curve.
	 */
	public void setCurve(int c)
	{
		if (c != 0 && c != 1 && c != 5) {
			throw new ProcessingException("Unknown curve id.");
		}
		curve = c;
	}

	private String curveName()
	{
		// Only reached for curves 0 and 1, because the X25519 paths never ask for a name.
		return curve == 0 ? "secp256r1" : "secp384r1";
	}

	/** Size in bytes of a coordinate (or of the X25519 value). */
	private int fieldSize()
	{
		// An uncompressed point is 1 + 2*32 = 65 bytes on secp256r1 and 1 + 2*48 = 97 on
		// secp384r1.
		return curve == 0 ? 32 : curve == 1 ? 48 : 32;
	}

	/**
	 * Replaces any earlier pair; the getters and getSharedSecret need this to have run.
	 */
	public void generateKeys() throws KeyGenerationException
	{
		try {
			KeyPairGenerator kpg;
			if (curve == 5) {
				kpg = KeyPairGenerator.getInstance("X25519");
			} else {
				kpg = KeyPairGenerator.getInstance("EC");
				kpg.initialize(new ECGenParameterSpec(curveName()));
			}
			keyPair = kpg.generateKeyPair();
		} catch (GeneralSecurityException ex) {
			throw new KeyGenerationException(ex);
		}
	}

	/** The local share. */
	public byte[] getPublicKey()
	{
		if (curve == 5) {
			// getU is big-endian; it is padded to 32 bytes and then reversed into the
			// little-endian wire form.
			return reverse(toFixed(((XECPublicKey) keyPair.getPublic()).getU(), 32));
		}
		ECPoint w = ((ECPublicKey) keyPair.getPublic()).getW();
		ByteBuilder out = new ByteBuilder();
		// The leading 0x04 marks an uncompressed point.
		out.append(new byte[] { 4 });
		// Coordinates are left-padded to the field size, because BigInteger drops leading zeros.
		out.append(toFixed(w.getAffineX(), fieldSize()));
		out.append(toFixed(w.getAffineY(), fieldSize()));
		return out.toByteArray();
	}

	/** Takes the peer's share. */
	public void setPublicKey(byte[] key)
	{
		try {
			if (curve == 5) {
				// reverse returns a copy, so the caller's array is not touched. After it, u[0] is
				// the last wire byte.
				byte[] u = reverse(key);
				u[0] &= 0x7F; // RFC 7748: the top bit of the last byte is masked
				peerKey = KeyFactory.getInstance("XDH").generatePublic(
						new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, u)));
			} else {
				int n = fieldSize();
				// Only uncompressed points of exactly 2n+1 bytes are taken, so shares starting
				// with 02 or 03 fail here.
				if (key.length != 2 * n + 1 || key[0] != 4) {
					throw new ProcessingException("Invalid EC point.");
				}
				byte[] x = new byte[n];
				byte[] y = new byte[n];
				System.arraycopy(key, 1, x, 0, n);
				System.arraycopy(key, 1 + n, y, 0, n);
				// The curve's parameters are looked up by name, so the point is bound to the
				// chosen curve.
				AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
				params.init(new ECGenParameterSpec(curveName()));
				// The signum of 1 reads the coordinates as unsigned, so a set top bit never makes
				// them negative.
				ECPoint w = new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
				peerKey = KeyFactory.getInstance("EC").generatePublic(
						new ECPublicKeySpec(w, params.getParameterSpec(ECParameterSpec.class)));
			}
		} catch (GeneralSecurityException ex) {
			// Provider failures become the same unchecked ProcessingException as a malformed
			// point.
			throw new ProcessingException("Invalid share: " + ex.getMessage());
		}
	}

	/** The local private scalar. */
	public byte[] getPrivateKey()
	{
		if (curve == 5) {
			// getScalar gives an Optional, and get() throws when the key does not expose its
			// scalar.
			return ((XECPrivateKey) keyPair.getPrivate()).getScalar().get();
		}
		// Padded to the field size in the same way as the public coordinates.
		return toFixed(((ECPrivateKey) keyPair.getPrivate()).getS(), fieldSize());
	}

	/** The (EC)DH secret of the local key and the peer's share (the x coordinate for NIST curves). */
	public byte[] getSharedSecret()
	{
		try {
			// Needs generateKeys and setPublicKey to have run first, on the same curve.
			KeyAgreement ka = KeyAgreement.getInstance(curve == 5 ? "X25519" : "ECDH");
			ka.init(keyPair.getPrivate());
			ka.doPhase(peerKey, true);
			return ka.generateSecret();
		} catch (GeneralSecurityException ex) {
			throw new ProcessingException("Key agreement failed: " + ex.getMessage());
		}
	}

	/**
	 * Keeps the last len bytes, right-aligned. A 32-byte value with its top bit set comes as 33
	 * bytes (a 0x00 sign byte first), which is cut; shorter values get leading zeros.
	 */
	private static byte[] toFixed(BigInteger v, int len)
	{
		byte[] b = v.toByteArray();
		byte[] out = new byte[len];
		int n = Math.min(b.length, len);
		System.arraycopy(b, b.length - n, out, len - n, n);
		return out;
	}

	/**
	 * Returns a new array and leaves the argument as it is.
	 */
	private static byte[] reverse(byte[] b)
	{
		byte[] out = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			out[i] = b[b.length - 1 - i];
		}
		return out;
	}
}
