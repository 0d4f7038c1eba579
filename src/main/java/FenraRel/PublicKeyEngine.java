/*
 * Signs a precomputed digest with a private key and verifies a signature of a digest with a public
 * key, both taken from a certificate store that a CertificateInfo describes. Callers set the
 * certificate, input data and expected value through the setters, then call sign or verify, which
 * both run under one lock. Each call loads its key afresh through loadKey, which reads a PKCS12
 * store or PEM text depending on the store type. Subclasses supply the signature algorithm through
 * signDigest and verifyDigest, and a store that cannot be opened raises XmlSecurityException.
 */
package FenraRel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Enumeration;

/**
 * Base of the signature engines: signs a precomputed digest with the private key of one
 * certificate store entry and verifies a signature of a digest with the public key of another.
 * Store types: 2 PFX file, 3 PFX blob (Base64), 6 PEM key file, 7 PEM key blob, 8 public key
 * file, 9 public key blob (PEM: PRIVATE KEY, PUBLIC KEY and CERTIFICATE blocks).
 */
abstract class PublicKeyEngine
{
	/**
	 * The order in which fromPem tries key factories on a PEM block; the first factory that
	 * accepts the bytes decides the key's algorithm.
	 */
	private static final String[] KEY_ALGORITHMS = { "RSA", "EC", "EdDSA" };

	/**
	 * With no lock given, the engine locks on itself; engines given the same object take turns in
	 * sign and verify.
	 */
	private final Object lock;
	protected int hashAlgorithm = 0;
	protected CertificateInfo certificate;
	private CertificateInfo verificationCertificate;
	/**
	 * The byte fields start as empty arrays rather than null, so getSignature before any sign
	 * returns an empty array.
	 */
	protected byte[] inputData = new byte[0];
	private byte[] expectedValue = new byte[0];
	private byte[] signature = new byte[0];

	protected PublicKeyEngine(Object owner, Object lock)
	{
		this.lock = lock == null ? this : lock;
	}

	/** 0 SHA-1, 1 SHA-224, 2 SHA-256, 3 SHA-384, 4 SHA-512, 7 MD5. */
	public void setHashAlgorithm(int alg)
	{
		hashAlgorithm = alg;
	}

	public void setCertificate(CertificateInfo cert)
	{
		certificate = cert;
	}

	public void setVerificationCertificate(CertificateInfo cert)
	{
		verificationCertificate = cert;
	}

	/** The digest that a verified signature must be of. */
	public void setExpectedValue(byte[] value)
	{
		expectedValue = value;
	}

	/** The digest to sign, or the signature to verify. */
	public void setInputData(byte[] data)
	{
		inputData = data;
	}

	public byte[] getSignature()
	{
		return signature;
	}

	public void sign()
	{
		synchronized (lock) {
			try {
				// The store is read again on every sign, so a change to the certificate's file or
				// blob takes effect on the next call.
				signature = signDigest(privateKey(certificate), inputData);
			} catch (GeneralSecurityException ex) {
				throw new XmlSecurityException("Signing failed: " + XmlSecurityException.messageOf(ex));
			}
		}
	}

	public boolean verify()
	{
		synchronized (lock) {
			try {
				// A GeneralSecurityException from the subclass's check yields false instead of an
				// exception.
				return verifyDigest(publicKey(verificationCertificate), expectedValue, inputData);
			} catch (GeneralSecurityException ex) {
				return false;
			}
		}
	}

	protected abstract byte[] signDigest(PrivateKey key, byte[] digest) throws GeneralSecurityException;

	protected abstract boolean verifyDigest(PublicKey key, byte[] digest, byte[] signature)
			throws GeneralSecurityException;

	protected static PrivateKey privateKey(CertificateInfo cert)
	{
		Key key = loadKey(cert, true);
		if (!(key instanceof PrivateKey)) {
			throw new XmlSecurityException("No private key found in the certificate store.");
		}
		return (PrivateKey) key;
	}

	protected static PublicKey publicKey(CertificateInfo cert)
	{
		Key key = loadKey(cert, false);
		if (!(key instanceof PublicKey)) {
			throw new XmlSecurityException("No public key found in the certificate store.");
		}
		return (PublicKey) key;
	}

	private static Key loadKey(CertificateInfo cert, boolean wantPrivate)
	{
		try {
			int type = cert.getStoreType();
			if (type == 2 || type == 3) {
				return fromPfx(cert, wantPrivate);
			}
			// Even types 6 and 8 name a file read as UTF-8; odd types 7 and 9 carry the PEM text
			// itself. Type 8 with path "k.pem" reads that file, and type 9 passes the store string
			// on unchanged. All four go to the same PEM parser.
			if (type >= 6 && type <= 9) {
				String text = type % 2 == 0
						? new String(Files.readAllBytes(Paths.get(cert.getStore())), StandardCharsets.UTF_8)
						: cert.getStore();
				return fromPem(text, wantPrivate);
			}
			throw new XmlSecurityException("Unsupported certificate store type: " + type);
		} catch (IOException ex) {
			throw new XmlSecurityException("Cannot open certificate store: " + XmlSecurityException.messageOf(ex));
		} catch (GeneralSecurityException ex) {
			throw new XmlSecurityException("Cannot open certificate store: " + XmlSecurityException.messageOf(ex));
		}
	}

	private static Key fromPfx(CertificateInfo cert, boolean wantPrivate) throws IOException, GeneralSecurityException
	{
		// A null password becomes an empty one, so a store without a password still loads.
		char[] password = cert.getPassword() == null ? new char[0] : cert.getPassword().toCharArray();
		// Type 2 names a file; type 3 is Base64 decoded with the MIME decoder, so line breaks in
		// the blob are allowed.
		InputStream in = cert.getStoreType() == 2 ? Files.newInputStream(Paths.get(cert.getStore()))
				: new ByteArrayInputStream(Base64.getMimeDecoder().decode(cert.getStore()));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try {
			ks.load(in, password);
		} finally {
			in.close();
		}
		String subject = cert.getSubject() == null ? "" : cert.getSubject();
		for (Enumeration aliases = ks.aliases(); aliases.hasMoreElements();) {
			String alias = (String) aliases.nextElement();
			Certificate c = ks.getCertificate(alias);
			String dn = c instanceof X509Certificate ? ((X509Certificate) c).getSubjectX500Principal().getName() : "";
			// An empty subject or "*" matches the first alias. Otherwise the subject matches an
			// alias equal to it in any case, or any part of the certificate's X.500 name in any
			// case, so "signer" matches "CN=Signer One".
			if (subject.length() == 0 || subject.equals("*") || alias.equalsIgnoreCase(subject)
					|| dn.toLowerCase().indexOf(subject.toLowerCase()) >= 0) {
				// A matching alias without the needed entry is skipped and the search goes on; if
				// nothing is found, the result is null, and the callers report that no key was
				// found.
				if (wantPrivate && ks.isKeyEntry(alias)) {
					return ks.getKey(alias, password);
				}
				if (!wantPrivate && c != null) {
					return c.getPublicKey();
				}
			}
		}
		return null;
	}

	private static Key fromPem(String text, boolean wantPrivate) throws GeneralSecurityException
	{
		String label = wantPrivate ? "PRIVATE KEY" : "PUBLIC KEY";
		byte[] der = pemBlock(text, label);
		// A public key falls back to the key of a CERTIFICATE block only when there is no PUBLIC
		// KEY block.
		if (der == null && !wantPrivate) {
			byte[] certDer = pemBlock(text, "CERTIFICATE");
			if (certDer != null) {
				return CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(certDer)).getPublicKey();
			}
		}
		if (der == null) {
			return null;
		}
		for (int i = 0; i < KEY_ALGORITHMS.length; i++) {
			try {
				KeyFactory kf = KeyFactory.getInstance(KEY_ALGORITHMS[i]);
				return wantPrivate ? kf.generatePrivate(new PKCS8EncodedKeySpec(der))
						: kf.generatePublic(new X509EncodedKeySpec(der));
			} catch (GeneralSecurityException ex) {
				// not a key of this algorithm; try the next
			}
		}
		throw new XmlSecurityException("Unsupported key in PEM " + label + " block.");
	}

	/** The bytes of the first PEM block with the label, or null. */
	private static byte[] pemBlock(String text, String label)
	{
		String begin = "-----BEGIN " + label + "-----";
		int start = text.indexOf(begin);
		if (start < 0) {
			return null;
		}
		// The END marker is searched from the BEGIN marker on, so an END that comes earlier in the
		// text is not paired with it.
		int end = text.indexOf("-----END " + label + "-----", start);
		if (end < 0) {
			return null;
		}
		return Base64.getMimeDecoder().decode(text.substring(start + begin.length(), end));
	}
}
