package FenraRel;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * RSA with PKCS#1 v1.5 signatures of a precomputed digest (RFC 8017 section 9.2: the digest is
 * wrapped in its DigestInfo) and RSA key transport with PKCS#1 v1.5 or OAEP padding.
 */
class RsaEngine extends PublicKeyEngine
{
	/** DER DigestInfo prefixes by hash index (0 SHA-1, 1 SHA-224, 2 SHA-256, 3 SHA-384, 4 SHA-512, 7 MD5). */
	private static final String[] DIGEST_INFO = {
			"3021300906052b0e03021a05000414",
			"302d300d06096086480165030402040500041c",
			"3031300d060960864801650304020105000420",
			"3041300d060960864801650304020205000430",
			"3051300d060960864801650304020305000440",
			null, null,
			"3020300c06082a864886f70d020505000410" };

	private boolean useOaep = false;
	private String oaepHashAlgorithm = "SHA1";
	private String mgfAlgorithm = "";
	private byte[] encrypted = new byte[0];

	public RsaEngine(Object owner, Object lock)
	{
		super(owner, lock);
	}

	public void setUseOaep(boolean useOaep)
	{
		this.useOaep = useOaep;
	}

	/** Hash name of the OAEP digest, e.g. "SHA256". */
	public void setOaepHashAlgorithm(String name)
	{
		oaepHashAlgorithm = name;
	}

	/** MGF1 hash as a name or URI ending in it (e.g. "...xmlenc11#mgf1sha256"); empty for SHA-1. */
	public void setMgfAlgorithm(String name)
	{
		mgfAlgorithm = name == null ? "" : name;
	}

	/** Encrypts the input data with the public key of the certificate. */
	public void encrypt()
	{
		try {
			Cipher cipher;
			if (useOaep) {
				cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
				// The MGF hash is the name from its last "sha" on. Example:
				// "...xmlenc11#mgf1sha256" gives "sha256", which jceHash turns into "SHA-256". A
				// non-empty name with no "sha" in it is rejected.
				int sha = mgfAlgorithm.toLowerCase().lastIndexOf("sha");
				if (mgfAlgorithm.length() > 0 && sha < 0) {
					throw new XmlSecurityException("Unsupported MGF algorithm: " + mgfAlgorithm);
				}
				String mgf = mgfAlgorithm.length() == 0 ? "SHA1" : mgfAlgorithm.substring(sha);
				// The OAEP digest and the MGF1 digest are set separately.
				// PSource.PSpecified.DEFAULT is the empty label.
				cipher.init(Cipher.ENCRYPT_MODE, publicKey(certificate), new OAEPParameterSpec(jceHash(oaepHashAlgorithm),
						"MGF1", new MGF1ParameterSpec(jceHash(mgf)), PSource.PSpecified.DEFAULT));
			} else {
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, publicKey(certificate));
			}
			// encrypted keeps its previous value if encryption fails; every
			// GeneralSecurityException is rethrown as an XmlSecurityException.
			encrypted = cipher.doFinal(inputData);
		} catch (GeneralSecurityException ex) {
			throw new XmlSecurityException("Encryption failed: " + XmlSecurityException.messageOf(ex));
		}
	}

	public byte[] getEncrypted()
	{
		return encrypted;
	}

	protected byte[] signDigest(PrivateKey key, byte[] digest) throws GeneralSecurityException
	{
		// NONEwithRSA applies PKCS#1 v1.5 padding to the bytes exactly as given, without hashing
		// them. The DigestInfo prefix therefore has to be added here, or the signature would not
		// verify as an RSA signature of that hash.
		Signature sig = Signature.getInstance("NONEwithRSA");
		sig.initSign(key);
		sig.update(digestInfo(digest));
		return sig.sign();
	}

	protected boolean verifyDigest(PublicKey key, byte[] digest, byte[] signature) throws GeneralSecurityException
	{
		Signature sig = Signature.getInstance("NONEwithRSA");
		sig.initVerify(key);
		sig.update(digestInfo(digest));
		return sig.verify(signature);
	}

	private byte[] digestInfo(byte[] digest)
	{
		// Indexes outside the table and the null slots 5 and 6 are rejected before anything is
		// signed or verified.
		String prefix = hashAlgorithm >= 0 && hashAlgorithm < DIGEST_INFO.length ? DIGEST_INFO[hashAlgorithm] : null;
		if (prefix == null) {
			throw new XmlSecurityException("Unsupported RSA hash algorithm index: " + hashAlgorithm);
		}
		// Each pair of hex digits in the prefix becomes one byte, and the digest follows
		// unchanged. A prefix of 2n digits gives n bytes, then the digest.
		byte[] out = new byte[prefix.length() / 2 + digest.length];
		for (int i = 0; i < prefix.length() / 2; i++) {
			out[i] = (byte) Integer.parseInt(prefix.substring(2 * i, 2 * i + 2), 16);
		}
		System.arraycopy(digest, 0, out, prefix.length() / 2, digest.length);
		return out;
	}

	/** "SHA256" or "sha256" -> "SHA-256". */
	private static String jceHash(String name)
	{
		String upper = name.toUpperCase();
		// Only SHA names without a hyphen change. Examples: "SHA1" becomes "SHA-1", "sha512"
		// becomes "SHA-512", and "SHA-256" stays as it is.
		return upper.startsWith("SHA") && upper.indexOf('-') < 0 ? "SHA-" + upper.substring(3) : upper;
	}
}
