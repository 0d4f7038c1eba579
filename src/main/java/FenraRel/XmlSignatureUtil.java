/*
 * Static helpers for XML security work. They hash data, run stylesheet transforms, create and
 * verify signatures, encrypt content and wrap keys, and search an XmlElement tree. No state is
 * kept between calls: each method builds its own transformer, engine or encryptor and configures
 * it before use. Signing and verifying both split a signature-method name into a family and a hash
 * name, then pick an RSA or ECDSA engine from them. The element lookups all rest on findElements,
 * and return an empty string or null rather than throwing when nothing is found.
 */
package FenraRel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

class XmlSignatureUtil {
	/**
	 * Hashes the whole input in a single update with the digester that DigestFactory creates for
	 * digestMethod, and returns the digest as Base64 text.
	 */
	public static String digestToBase64(byte[] input, String digestMethod) throws DigestAlgorithmException {
		Digester md = DigestFactory.create(digestMethod);
		md.update(input);
		return CodecUtil.encodeBase64(md.digest());
	}

	/**
	 * Delegates to transformXmlWithOption with comments turned off, passing both optional flags
	 * through unchanged.
	 */
	public static String transformXml(String input, String xpathExpression, String stylesheet,
			String namespacePrefix, boolean optional, boolean optionalXpath) {
		return transformXmlWithOption(input, xpathExpression, stylesheet, namespacePrefix, optional, optionalXpath,
				false);
	}

	/**
	 * The stylesheet must go through prepare before configure, because configure receives the
	 * prepared text from the holder rather than the raw stylesheet.
	 */
	public static String transformXmlWithOption(String input, String xpathExpression, String stylesheet,
			String namespacePrefix, boolean optional, boolean optionalXpath, boolean withComments) {
		XmlTransformer styler = new XmlTransformer();

		StringHolder preparedStylesheet = new StringHolder();
		styler.prepare(stylesheet, preparedStylesheet);
		styler.configure(preparedStylesheet.getValue(), xpathExpression, optional, optionalXpath, namespacePrefix, withComments);
		styler.transform(input, true);
		return styler.getResult();
	}

	/**
	 * Uses the same prepare-then-configure order as transformXmlWithOption, but reads the document
	 * from a stream and converts the string result to bytes in the given encoding.
	 */
	public static byte[] transformStream(String encoding, InputStream input, String xpathExpression,
			String stylesheet, String namespacePrefix, boolean optional, boolean optionalXpath,
			boolean withComments) {
		XmlTransformer styler = new XmlTransformer();

		StringHolder preparedStylesheet = new StringHolder();
		styler.prepare(stylesheet, preparedStylesheet);
		styler.configure(preparedStylesheet.getValue(), xpathExpression, optional, optionalXpath, namespacePrefix, withComments);
		styler.transformStream(input);
		return CodecUtil.getBytes(styler.getResult(), encoding);
	}

	/**
	 * Sets both optional flags to true and leaves comment handling to the caller.
	 */
	public static String transformXmlFlagged(String input, String xpathExpression, String stylesheet,
			String namespacePrefix, boolean withComments) {
		return transformXmlWithOption(input, xpathExpression, stylesheet, namespacePrefix, true,
				true, withComments);
	}

	/**
	 * Sets both optional flags to true and turns comments off.
	 */
	public static String transformXmlDefault(String input, String xpathExpression, String stylesheet,
			String namespacePrefix) {
		return transformXmlWithOption(input, xpathExpression, stylesheet, namespacePrefix, true, true,
				false);
	}

	/**
	 * Takes the text after '#' and splits it at the first '-'. For example, "...#rsa-sha256" gives
	 * the family "rsa" and the hash "sha256". Without a '#', the whole name is used. A name
	 * without '-' makes substring throw StringIndexOutOfBoundsException. A normal return means the
	 * signature verified, because every failure path throws XmlSecurityException.
	 */
	public static void verifySignature(String signatureValue, CertificateInfo cert,
			String signatureMethodAlgorithm, String digestValue, String digestMethodAlgorithm) {

		byte[] signatureBytes = CodecUtil.decodeBase64(signatureValue);
		byte[] digestBytes = CodecUtil.fromBase64(digestValue);
		int hashAlgIndex = signatureMethodAlgorithm.indexOf('#');
		String algName = signatureMethodAlgorithm.substring(hashAlgIndex + 1);
		int algNameIndex = algName.indexOf('-');
		String signatureAlg = algName.substring(0, algNameIndex);
		String signatureHashAlg = algName.substring(algNameIndex + 1);

		// A given digest method overrides the hash part of the signature method.
		if (!CodecUtil.isEmpty(digestMethodAlgorithm)) {
			AlgorithmMapper mapper = new AlgorithmMapper();
			StringHolder digestName = new StringHolder();
			mapper.mapDigest(digestMethodAlgorithm, digestName);
			signatureHashAlg = digestName.getValue();
		}

		if (signatureAlg.equals("rsa")) {
			RsaEngine signer = toRsaSigner(signatureHashAlg);
			signer.setVerificationCertificate(cert);
			// The decoded digest is the expected value and the decoded signature is the input
			// data.
			signer.setExpectedValue(digestBytes);
			signer.setInputData(signatureBytes);

			if (!signer.verify()) {
				throw new XmlSecurityException("Failed to verify signature using SignerCert.");
			}
		} else if (signatureAlg.equals("ecdsa")) {
			EcdsaEngine signer = toEcdsaSigner(signatureHashAlg);
			signer.setVerificationCertificate(cert);
			signer.setExpectedValue(digestBytes);
			signer.setInputData(signatureBytes);

			if (!signer.verify()) {
				throw new XmlSecurityException("Failed to verify signature using SignerCert.");
			}
		} else if (signatureAlg.equals("eddsa")) {

			if (CodecUtil.equalsIgnoreCase("ed25519", signatureHashAlg)) {
				signatureHashAlg = "SHA256";
			} else if (CodecUtil.equalsIgnoreCase("ed448", signatureHashAlg)) {
				signatureHashAlg = "SHA256";
			}

			EcdsaEngine signer = toEcdsaSigner(signatureHashAlg);
			// The certificate is copied into a new CertificateInfo with the same store type,
			// store, password and subject, plus the UseInternalSecurityAPI=true option.
			signer.setVerificationCertificate(new CertificateInfo(cert.getStoreType(), cert.getStore(),
					cert.getPassword(), cert.getSubject(), "UseInternalSecurityAPI=true"));
			signer.setExpectedValue(digestBytes);
			signer.setInputData(signatureBytes);

			if (!signer.verify()) {
				throw new XmlSecurityException("Failed to verify signature using SignerCert.");
			}
		} else {
			// Any family other than rsa, ecdsa or eddsa is rejected.
			throw new XmlSecurityException("Not supported for:" + signatureMethodAlgorithm);
		}
	}

	/**
	 * Parses the signature method exactly as verifySignature does. It then signs the
	 * Base64-decoded digest value with cert and returns the signature as Base64 text.
	 */
	public static String createSignature(String digestValue, CertificateInfo cert,
			String signatureMethodAlgorithm, String digestMethodAlgorithm) {

		int hashAlgIndex = signatureMethodAlgorithm.indexOf('#');
		String algName = signatureMethodAlgorithm.substring(hashAlgIndex + 1);
		int algNameIndex = algName.indexOf('-');
		String signatureAlg = algName.substring(0, algNameIndex);
		String signatureHashAlg = algName.substring(algNameIndex + 1);

		// A given digest method overrides the hash part of the signature method.
		if (!CodecUtil.isEmpty(digestMethodAlgorithm)) {
			AlgorithmMapper mapper = new AlgorithmMapper();
			StringHolder digestName = new StringHolder();
			mapper.mapDigest(digestMethodAlgorithm, digestName);
			signatureHashAlg = digestName.getValue();
		}

		if (signatureAlg.equals("rsa")) {
			RsaEngine signer = toRsaSigner(signatureHashAlg);
			byte[] buf = CodecUtil.decodeBase64(digestValue);
			signer.setCertificate(cert);
			signer.setInputData(buf);
			signer.sign();
			return CodecUtil.asString(CodecUtil.toBase64(signer.getSignature(), false));

		}
		if (signatureAlg.equals("ecdsa")) {
			EcdsaEngine signer = toEcdsaSigner(signatureHashAlg);
			byte[] buf = CodecUtil.decodeBase64(digestValue);
			signer.setCertificate(cert);
			signer.setInputData(buf);
			signer.sign();
			return CodecUtil.asString(CodecUtil.toBase64(signer.getSignature(), false));

		}
		// Applies the same hash substitution and certificate option as the eddsa verify branch,
		// written inline.
		if (signatureAlg.equals("eddsa")) {
			EcdsaEngine signer = toEcdsaSigner(CodecUtil.equalsIgnoreCase("ed25519", signatureHashAlg)
					|| CodecUtil.equalsIgnoreCase("ed448", signatureHashAlg) ? "SHA256" : signatureHashAlg);
			byte[] buf = CodecUtil.decodeBase64(digestValue);
			signer.setCertificate(new CertificateInfo(cert.getStoreType(), cert.getStore(),
					cert.getPassword(), cert.getSubject(), "UseInternalSecurityAPI=true"));
			signer.setInputData(buf);
			signer.sign();
			return CodecUtil.asString(CodecUtil.toBase64(signer.getSignature(), false));

		}

		// Reached only when the family matched none of the three branches.
		throw new XmlSecurityException("Not support signature method:" + signatureMethodAlgorithm);
	}

	/**
	 * Chooses the engine's hash code from the suffix of the lower-cased name, so "SHA256" and
	 * "rsa-sha256" select the same code. The suffixes are tested in order. An empty name gets the
	 * same code as sha1, and any other name throws.
	 */
	private static RsaEngine toRsaSigner(String signatureHashAlg) {
		RsaEngine signer = new RsaEngine(null, new Object());
		String signatureHashAlgL = signatureHashAlg.toLowerCase();
		if (signatureHashAlgL.endsWith("sha256")) {
			signer.setHashAlgorithm(2);
		} else if (signatureHashAlgL.endsWith("sha384")) {
			signer.setHashAlgorithm(3);
		} else if (signatureHashAlgL.endsWith("sha512")) {
			signer.setHashAlgorithm(4);
		} else if (signatureHashAlgL.endsWith("sha1")) {
			signer.setHashAlgorithm(0);
		} else if (signatureHashAlgL.endsWith("sha224")) {
			signer.setHashAlgorithm(1);
		} else if (signatureHashAlgL.endsWith("md5")) {
			signer.setHashAlgorithm(7);
		} else if (CodecUtil.isEmpty(signatureHashAlgL)) {
			signer.setHashAlgorithm(0);
		} else {
			throw new XmlSecurityException("Unsupported RSA hash algorithm: " + signatureHashAlgL);
		}
		return signer;
	}

	/**
	 * Uses the same suffix mapping and codes as toRsaSigner; only the error message differs.
	 */
	private static EcdsaEngine toEcdsaSigner(String signatureHashAlg) {
		EcdsaEngine signer = new EcdsaEngine(null, new Object());
		String signatureHashAlgL = signatureHashAlg.toLowerCase();
		if (signatureHashAlgL.endsWith("sha256")) {
			signer.setHashAlgorithm(2);
		} else if (signatureHashAlgL.endsWith("sha384")) {
			signer.setHashAlgorithm(3);
		} else if (signatureHashAlgL.endsWith("sha512")) {
			signer.setHashAlgorithm(4);
		} else if (signatureHashAlgL.endsWith("sha1")) {
			signer.setHashAlgorithm(0);
		} else if (signatureHashAlgL.endsWith("sha224")) {
			signer.setHashAlgorithm(1);
		} else if (signatureHashAlgL.endsWith("md5")) {
			signer.setHashAlgorithm(7);
		} else if (CodecUtil.isEmpty(signatureHashAlgL)) {
			signer.setHashAlgorithm(0);
		} else {
			throw new XmlSecurityException("Unsupported algorithm: " + signatureHashAlgL);
		}

		return signer;
	}

	/**
	 * Resolves the encryption method through the encryptor itself, encrypts the whole string in
	 * one call and returns the output bytes.
	 */
	public static byte[] encryptToBytes(String input, String encryptionMethod, KeyData returnKeySpec) {
		XmlEncryptor encryptor = new XmlEncryptor();
		encryptor.init(null, returnKeySpec, encryptor.algorithmFor(encryptionMethod));
		encryptor.setInput(input);
		encryptor.encrypt();
		return encryptor.getOutput();
	}

	/**
	 * Sets up the encryptor as encryptToBytes does, but streams from input to output; an
	 * IOException propagates to the caller.
	 */
	public static void encryptStream(InputStream input, OutputStream output, String encryptionMethod,
			KeyData returnKeySpec) throws IOException {
		XmlEncryptor encryptor = new XmlEncryptor();
		encryptor.init(null, returnKeySpec, encryptor.algorithmFor(encryptionMethod));
		encryptor.encryptStream(input, output);
	}

	/**
	 * Returns the key length in bytes, not bits. Names are compared ignoring case, and CBC and GCM
	 * variants of the same AES size give the same result. For example, aes256-gcm gives 256 / 8 =
	 * 32, tripledes-cbc gives 24 and des-cbc gives 8. Any other method throws.
	 */
	public static int keySizeFromAlgorithm(String method) {
		int sessionKeySize = 0;
		if (method.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#aes256-cbc")
				|| method.equalsIgnoreCase("http://www.w3.org/2009/xmlenc11#aes256-gcm")) {
			sessionKeySize = 256;
		} else if (method.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#aes128-cbc")
				|| method.equalsIgnoreCase("http://www.w3.org/2009/xmlenc11#aes128-gcm")) {
			sessionKeySize = 128;
		} else if (method.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#aes192-cbc")
				|| method.equalsIgnoreCase("http://www.w3.org/2009/xmlenc11#aes192-gcm")) {
			sessionKeySize = 192;
		} else if (method.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#tripledes-cbc")) {
			sessionKeySize = 192;
		} else if (method.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#des-cbc")) {
			sessionKeySize = 64;
		} else {
			throw new XmlSecurityException("Not implemented for:" + method);
		}

		return sessionKeySize / 8;
	}

	/**
	 * The session key text is turned into bytes by KeyData.decode, encrypted with the
	 * certificate's RSA key, and the result is stored in the caller's encryptedKey. OAEP, its
	 * digest and the MGF are set only when digestMethod is non-empty.
	 */
	public static void encryptKeyWrap(String sessionKey, String keyWrapMethod, CertificateInfo encryptionCert,
			String digestMethod, String mgfAlgorithm, KeyData encryptedKey) {
		KeyData keySpec = new KeyData();
		RsaEngine rsaEncryptor = new RsaEngine(null, new Object());

		if (!CodecUtil.isEmpty(digestMethod)) {
			rsaEncryptor.setUseOaep(true);
			StringHolder digestName = new StringHolder();
			new XmlTransformer().mapDigestMethod(digestMethod, digestName);
			rsaEncryptor.setOaepHashAlgorithm(digestName.getValue());
			rsaEncryptor.setMgfAlgorithm(mgfAlgorithm);
		}

		keySpec.setText(sessionKey);
		keySpec.decode();
		rsaEncryptor.setInputData(keySpec.getBytes());
		rsaEncryptor.setCertificate(encryptionCert);
		rsaEncryptor.encrypt();
		encryptedKey.setBytes(rsaEncryptor.getEncrypted());
	}

	/**
	 * Walks the tree depth-first with a Vector used as a stack, taking items from the end.
	 * Children are pushed last-to-first, so the first child is taken next and results come in
	 * document order. The parent itself can match. A matching element's descendants are not
	 * searched, so nested matches are skipped. For example, with root children A (a match) and B
	 * holding C (a match), the result is [A, C]. Namespace and local name must be exactly equal.
	 */
	public static Vector findElements(XmlElement parent, String namespaceUri, String localName) {
		Vector results = new Vector();
		Vector unprocessedElements = new Vector();

		unprocessedElements.add(parent);

		while (unprocessedElements.size() > 0) {
			XmlElement element = (XmlElement) unprocessedElements.get(
					unprocessedElements.size() - 1);

			unprocessedElements.removeElementAt(
					unprocessedElements.size() - 1);

			if (element.getNamespaceUri().equals(namespaceUri) && element.getLocalName().equals(localName)) {
				results.add(element);
			} else {

				for (int childIndex = element.getChildCount() - 1; childIndex >= 0; childIndex--) {
					unprocessedElements.add(element.getChild(childIndex));
				}
			}
		}
		
		return results;
	}

	/**
	 * Returns null when nothing matches, otherwise the first match in document order.
	 */
	public static XmlElement findFirstElement(XmlElement parent, String namespaceUri, String localName) {
		Vector elements = XmlSignatureUtil.findElements(parent, namespaceUri, localName);

		if (elements.size() == 0) {
			return null;
		}
		
		return (XmlElement) elements.get(0);
	}

	/**
	 * Returns an empty string both when there is no match and when there are several, so these two
	 * cases cannot be told apart.
	 */
	public static String findSingleElementText(XmlElement parent, String namespaceUri, String localName) {
		Vector elements = XmlSignatureUtil.findElements(parent, namespaceUri, localName);

		if (elements.size() != 1) {
			return "";
		}
		
		XmlElement element = (XmlElement) elements.get(0);
		return element.getText();
	}

	/**
	 * Returns the value of the first attribute that hasName accepts. The result is empty when none
	 * matches, and that looks the same as an attribute whose value is empty.
	 */
	public static String findNodeValue(XmlElement parent, String name) {
		Vector attributes = parent.attributes;

		for (int attrIndex = 0; attrIndex < attributes.size(); attrIndex++) {
			XmlAttribute attr = (XmlAttribute) attributes.get(attrIndex);

			if (attr.hasName(name)) {
				return attr.getValue();
			}
		}
		
		return "";
	}

	/**
	 * Requires exactly one matching element, as findSingleElementText does, and then reads its
	 * attribute through findNodeValue.
	 */
	public static String findSingleValue(XmlElement parent, String namespaceUri, String localName, String attrName) {
		Vector elements = XmlSignatureUtil.findElements(parent, namespaceUri, localName);

		if (elements.size() != 1) {
			return "";
		}
		
		XmlElement element = (XmlElement) elements.get(0);
		return findNodeValue(element, attrName);
	}

	/**
	 * Both the name and the type must be exactly equal; the first attribute that matches both
	 * wins.
	 */
	public static String findAttributeByNameAndType(XmlElement element, String attrType, String attrName) {
		Vector attributes = element.attributes;

		for (int i = 0; i < attributes.size(); i++) {
			XmlAttribute attr = (XmlAttribute) attributes.get(i);

			if (attr.getName().equals(attrName)
					&& attr.getType().equals(attrType)) {
				return attr.getValue();
			}
		}
		
		return "";
	}

	/**
	 * The underscore prefix keeps the id from starting with a digit even if the GUID text does, as
	 * XML ID values require.
	 */
	public static String generateRandomId() {
		String guidText = CodecUtil.newGuid();
		return "_" + guidText;
	}

	/**
	 * Copies in 4096-byte chunks until read returns 0 or -1. An IOException from reading or
	 * writing is rethrown as XmlSecurityException with code 1224. Neither stream is closed here.
	 */
	public static void copyStream(InputStream input, ByteSink output) throws XmlSecurityException {
		int len = 0;
		byte[] buf = new byte[4096];

		try {
			while ((len = input.read(buf)) > 0) {
				output.write(buf, 0, len);
			}
		} catch (IOException ex) {
			throw new XmlSecurityException(1224, "An I/O exception has occurred: "
					+ XmlSecurityException.messageOf(ex));
		}
	}

	/**
	 * Decodes the bytes to a string with the codec and tokenizes it. Each token's text is then
	 * passed through the same codec's convert before the tokens are loaded into doc. The only
	 * return value is true; failures surface as exceptions.
	 */
	public static boolean parseXmlDocument(XmlDocument doc, byte[] xmlData, CharsetCodec charEncoder) {
		String xmlStr = charEncoder.decodeBytes(xmlData);
		Vector parsedXmlData = new Vector();
		XmlTokenizer.tokenize(parsedXmlData, xmlStr);

		for (int i = 0; i < parsedXmlData.size(); i++) {
			XmlToken xmlInfo = (XmlToken) parsedXmlData.elementAt(i);
			xmlInfo.setText(charEncoder.convert(xmlInfo.getText()));
		}

		XmlSource sp = new XmlSource();
		sp.setTokens(parsedXmlData, true, false);
		doc.load(sp);
		return true;
	}
}
