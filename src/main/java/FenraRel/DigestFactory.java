package FenraRel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes the digester of an XML Signature DigestMethod URI.
 */
class DigestFactory
{
	public static Digester create(String methodUri) throws DigestAlgorithmException
	{
		StringHolder name = new StringHolder();
		try {
			// The mapped name comes back through the holder, not as a return value.
			new XmlTransformer().mapDigestMethod(methodUri, name);
			// "SHA256" -> "SHA-256", "SHA1" -> "SHA-1", "MD5" stays.
			String alg = name.getValue().startsWith("SHA") ? "SHA-" + name.getValue().substring(3) : name.getValue();
			// Each call gets its own MessageDigest, so two digesters never share state.
			return new Digester(MessageDigest.getInstance(alg));
		} catch (XmlSecurityException ex) {
			throw new DigestAlgorithmException(ex.getMessage());
		} catch (NoSuchAlgorithmException ex) {
			throw new DigestAlgorithmException(ex.getMessage());
		}
	}
}
