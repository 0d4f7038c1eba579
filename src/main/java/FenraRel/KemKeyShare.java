package FenraRel;

import java.security.SecureRandom;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.SecretWithEncapsulation;
import org.bouncycastle.crypto.generators.MLKEMKeyPairGenerator;
import org.bouncycastle.crypto.kems.MLKEMExtractor;
import org.bouncycastle.crypto.kems.MLKEMGenerator;
import org.bouncycastle.crypto.params.MLKEMKeyGenerationParameters;
import org.bouncycastle.crypto.params.MLKEMParameters;
import org.bouncycastle.crypto.params.MLKEMPrivateKeyParameters;
import org.bouncycastle.crypto.params.MLKEMPublicKeyParameters;

/**
 * ML-KEM (FIPS 203) key share, ML-KEM-768 or ML-KEM-1024. The side that makes a key pair (the
 * client) sends its encapsulation key and takes a ciphertext back; the side that was given the
 * peer's encapsulation key (the server) encapsulates to it and sends the ciphertext. Both end with
 * the same 32-byte shared secret.
 */
class KemKeyShare
{
	/**
	 * ML-KEM-768 unless setParameterSet chooses otherwise.
	 */
	private MLKEMParameters parameters = MLKEMParameters.ml_kem_768;
	private MLKEMPrivateKeyParameters privateKey;
	private MLKEMPublicKeyParameters publicKey;
	private MLKEMPublicKeyParameters peerKey;
	private byte[] ciphertext;
	private byte[] sharedSecret;

	public KemKeyShare()
	{
	}

	/** 768 or 1024. */
	public void setParameterSet(int set)
	{
		if (set == 768) {
			parameters = MLKEMParameters.ml_kem_768;
		} else if (set == 1024) {
			parameters = MLKEMParameters.ml_kem_1024;
		} else {
			throw new ProcessingException("Unknown ML-KEM parameter set.");
		}
	}

	/**
	 * True when this side made its own key pair, so the share it takes from the peer is a
	 * ciphertext.
	 */
	public boolean hasCiphertext()
	{
		// Only generateKeys without a peer key sets privateKey; the encapsulating side never has
		// one.
		return privateKey != null;
	}

	/** Makes a key pair, or when the peer's encapsulation key is set, encapsulates to it. */
	public void generateKeys() throws KeyGenerationException
	{
		// The peer's key must be set before this call to make this side the encapsulating one.
		// Otherwise a new key pair is made.
		if (peerKey != null) {
			SecretWithEncapsulation sec = new MLKEMGenerator(new SecureRandom()).generateEncapsulated(peerKey);
			ciphertext = sec.getEncapsulation();
			sharedSecret = sec.getSecret();
			return;
		}
		MLKEMKeyPairGenerator kpg = new MLKEMKeyPairGenerator();
		// The parameter set is read here, so changing it afterwards does not affect this pair.
		kpg.init(new MLKEMKeyGenerationParameters(new SecureRandom(), parameters));
		AsymmetricCipherKeyPair pair = kpg.generateKeyPair();
		privateKey = (MLKEMPrivateKeyParameters) pair.getPrivate();
		publicKey = (MLKEMPublicKeyParameters) pair.getPublic();
	}

	/** The local share: the encapsulation key, or the ciphertext after encapsulating. */
	public byte[] getPublicKey()
	{
		// generateKeys must have run first; before that, this side has neither a ciphertext nor a
		// key.
		return ciphertext != null ? ciphertext : publicKey.getEncoded();
	}

	/** Takes the peer's share: a ciphertext (decapsulated at once) or an encapsulation key. */
	public void setPublicKey(byte[] key)
	{
		// After this side made its own pair, the incoming bytes are read as a ciphertext.
		if (hasCiphertext()) {
			sharedSecret = new MLKEMExtractor(privateKey).extractSecret(key);
		} else {
			// The key is read under the parameter set chosen now, so the set must be chosen before
			// this call.
			peerKey = new MLKEMPublicKeyParameters(parameters, key);
		}
	}

	/** The decapsulation key; empty on the encapsulating side. */
	public byte[] getPrivateKey()
	{
		// A new empty array on each call.
		return privateKey == null ? new byte[0] : privateKey.getEncoded();
	}

	public byte[] getSharedSecret()
	{
		// Null until encapsulation or decapsulation has run.
		return sharedSecret;
	}
}
