package FenraRel;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * ECDSA signatures of a precomputed digest, as r || s (the XML Signature form, RFC 4050); with an
 * EdDSA key, Ed25519/Ed448 signatures of the input itself. The hash index is not needed for either.
 */
class EcdsaEngine extends PublicKeyEngine
{
	public EcdsaEngine(Object owner, Object lock)
	{
		super(owner, lock);
	}

	protected byte[] signDigest(PrivateKey key, byte[] digest) throws GeneralSecurityException
	{
		Signature sig = signatureFor(key);
		sig.initSign(key);
		// NONEwithECDSA hashes nothing, so these bytes must already be the digest; EdDSA signs
		// them as the message.
		sig.update(digest);
		return sig.sign();
	}

	protected boolean verifyDigest(PublicKey key, byte[] digest, byte[] signature) throws GeneralSecurityException
	{
		Signature sig = signatureFor(key);
		sig.initVerify(key);
		sig.update(digest);
		return sig.verify(signature);
	}

	private static Signature signatureFor(Key key) throws GeneralSecurityException
	{
		// The key's algorithm name must be exactly "EC"; every other key falls through to EdDSA.
		if (key.getAlgorithm().equals("EC")) {
			return Signature.getInstance("NONEwithECDSAinP1363Format");
		}
		return Signature.getInstance("EdDSA");
	}
}
