package FenraRel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * XML Encryption (W3C XML Encryption 1.1 section 5.2) of data with a block cipher: the output is
 * the IV followed by the ciphertext, CBC with ISO 10126 padding, GCM with a 96-bit IV and a
 * 128-bit tag. A KeyData that holds no key is given a random one of the algorithm's size.
 */
class XmlEncryptor
{
	/** URI, JCE transformation, key algorithm, IV length. */
	private static final String[][] ALGORITHMS = {
			{ "http://www.w3.org/2001/04/xmlenc#aes128-cbc", "AES/CBC/ISO10126Padding", "AES", "16" },
			{ "http://www.w3.org/2001/04/xmlenc#aes192-cbc", "AES/CBC/ISO10126Padding", "AES", "16" },
			{ "http://www.w3.org/2001/04/xmlenc#aes256-cbc", "AES/CBC/ISO10126Padding", "AES", "16" },
			{ "http://www.w3.org/2009/xmlenc11#aes128-gcm", "AES/GCM/NoPadding", "AES", "12" },
			{ "http://www.w3.org/2009/xmlenc11#aes192-gcm", "AES/GCM/NoPadding", "AES", "12" },
			{ "http://www.w3.org/2009/xmlenc11#aes256-gcm", "AES/GCM/NoPadding", "AES", "12" },
			{ "http://www.w3.org/2001/04/xmlenc#tripledes-cbc", "DESede/CBC/ISO10126Padding", "DESede", "8" },
			{ "http://www.w3.org/2001/04/xmlenc#des-cbc", "DES/CBC/ISO10126Padding", "DES", "8" } };

	/**
	 * One SecureRandom serves both generated keys and IVs.
	 */
	private final SecureRandom random = new SecureRandom();
	private KeyData key;
	private int algorithm;
	private byte[] input = new byte[0];
	private byte[] output = new byte[0];

	public XmlEncryptor()
	{
	}

	/** Index of the algorithm of an EncryptionMethod URI. */
	public int algorithmFor(String uri)
	{
		for (int i = 0; i < ALGORITHMS.length; i++) {
			// The URI match ignores case; an unknown URI throws rather than falling back to a
			// default.
			if (ALGORITHMS[i][0].equalsIgnoreCase(uri)) {
				return i;
			}
		}
		throw new XmlSecurityException("Not implemented for:" + uri);
	}

	public void init(Object owner, KeyData key, int algorithm)
	{
		this.key = key;
		this.algorithm = algorithm;
		// A null or empty key is replaced by random bytes of the size XmlSignatureUtil gives for
		// the URI, stored back into the KeyData so the caller can read it.
		if (key.getBytes() == null || key.getBytes().length == 0) {
			byte[] k = new byte[XmlSignatureUtil.keySizeFromAlgorithm(ALGORITHMS[algorithm][0])];
			random.nextBytes(k);
			key.setBytes(k);
		}
	}

	/** The text to encrypt, as UTF-8. */
	public void setInput(String text)
	{
		// UTF-8 so the same text encrypts to the same bytes on every platform.
		input = text.getBytes(StandardCharsets.UTF_8);
	}

	public void encrypt()
	{
		try {
			// IV length from the table: 16 bytes for AES-CBC, 12 for GCM, 8 for DES and DESede.
			byte[] iv = new byte[Integer.parseInt(ALGORITHMS[algorithm][3])];
			byte[] body = newCipher(iv).doFinal(input);
			// Example: 20 bytes with AES-GCM give 12 + 20 + 16 = 48 bytes; with AES-CBC, 16 + 32 =
			// 48.
			output = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, output, 0, iv.length);
			System.arraycopy(body, 0, output, iv.length, body.length);
		} catch (GeneralSecurityException ex) {
			throw new XmlSecurityException("Encryption failed: " + XmlSecurityException.messageOf(ex));
		}
	}

	public byte[] getOutput()
	{
		return output;
	}

	/** Writes the IV and the ciphertext of the whole input stream; the output is left open. */
	public void encryptStream(InputStream in, OutputStream out) throws IOException
	{
		try {
			byte[] iv = new byte[Integer.parseInt(ALGORITHMS[algorithm][3])];
			Cipher cipher = newCipher(iv);
			// The IV goes first, the same layout as encrypt.
			out.write(iv);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				byte[] part = cipher.update(buf, 0, len);
				// update may return null while a block is incomplete; nothing is written then.
				if (part != null) {
					out.write(part);
				}
			}
			// doFinal gives what remains: the padded last block, or with GCM the tag.
			out.write(cipher.doFinal());
		} catch (GeneralSecurityException ex) {
			throw new XmlSecurityException("Encryption failed: " + XmlSecurityException.messageOf(ex));
		}
	}

	/** A cipher set up for encryption, with a fresh random IV written into iv. */
	private Cipher newCipher(byte[] iv) throws GeneralSecurityException
	{
		// A new random IV for each encryption; GCM must never see one IV twice under the same key.
		random.nextBytes(iv);
		String[] alg = ALGORITHMS[algorithm];
		// GCM's tag is 128 bits; CBC takes the IV as it is.
		AlgorithmParameterSpec params = alg[1].indexOf("GCM") >= 0 ? new GCMParameterSpec(128, iv)
				: new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance(alg[1]);
		// The key bytes must suit the algorithm, or init throws and the caller reports the
		// encryption as failed.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), alg[2]), params);
		return cipher;
	}
}
