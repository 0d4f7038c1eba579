package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class XmlSignatureUtilTest
{
	static final String DS = XMLSignature.XMLNS;
	static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";

	static CertificateInfo pemStore(KeyPair kp)
	{
		Base64.Encoder b64 = Base64.getMimeEncoder();
		String pem = "-----BEGIN PRIVATE KEY-----\n" + b64.encodeToString(kp.getPrivate().getEncoded())
				+ "\n-----END PRIVATE KEY-----\n-----BEGIN PUBLIC KEY-----\n"
				+ b64.encodeToString(kp.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----\n";
		return new CertificateInfo(7, pem, "", "*", "");
	}

	static boolean jdkValidates(String xml, PublicKey key) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		DOMValidateContext ctx = new DOMValidateContext(key, doc.getElementsByTagNameNS(DS, "Signature").item(0));
		return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx);
	}

	@Test
	void signedDocumentVerifiesHereAndInTheJdk() throws Exception
	{
		String[][] cases = { { "RSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256" },
				{ "EC", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256" } };
		for (String[] c : cases) {
			KeyPair kp = KeyPairGenerator.getInstance(c[0]).generateKeyPair();
			CertificateInfo cert = pemStore(kp);
			String doc = "<doc xmlns=\"urn:t\"><item>1</item></doc>";
			String digest = XmlSignatureUtil.digestToBase64(
					XmlSignatureUtil.transformXmlDefault(doc, "", "", "").getBytes(StandardCharsets.UTF_8), SHA256);
			String signed = doc.replace("</doc>", "<Signature xmlns=\"" + DS + "\"><SignedInfo>"
					+ "<CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"/>"
					+ "<SignatureMethod Algorithm=\"" + c[1] + "\"/><Reference URI=\"\"><Transforms>"
					+ "<Transform Algorithm=\"" + DS + "enveloped-signature\"/></Transforms><DigestMethod Algorithm=\""
					+ SHA256 + "\"/><DigestValue>" + digest + "</DigestValue></Reference></SignedInfo>"
					+ "<SignatureValue>?</SignatureValue></Signature></doc>");
			String signedInfo = XmlSignatureUtil.transformXml(signed, "ancestor-or-self::ds:SignedInfo", "", "ds", true, false);
			String infoDigest = XmlSignatureUtil.digestToBase64(signedInfo.getBytes(StandardCharsets.UTF_8), SHA256);
			signed = signed.replace("?", XmlSignatureUtil.createSignature(infoDigest, cert, c[1], ""));

			assertTrue(jdkValidates(signed, kp.getPublic()), c[0]);
			assertFalse(jdkValidates(signed.replace(">1<", ">2<"), kp.getPublic()), c[0]);

			XmlDocument parsed = new XmlDocument();
			XmlSignatureUtil.parseXmlDocument(parsed, signed.getBytes(StandardCharsets.UTF_8), new CharsetCodec("UTF-8"));
			String value = XmlSignatureUtil.findSingleElementText(parsed, DS, "SignatureValue");
			String method = XmlSignatureUtil.findSingleValue(parsed, DS, "SignatureMethod", "Algorithm");
			XmlSignatureUtil.verifySignature(value, cert, method, infoDigest, SHA256);
			String tampered = XmlSignatureUtil.digestToBase64(signedInfo.replace(digest, "AAAA").getBytes(StandardCharsets.UTF_8), SHA256);
			assertThrows(XmlSecurityException.class, () -> XmlSignatureUtil.verifySignature(value, cert, method, tampered, ""));
		}
	}

	@Test
	void ed25519SignatureVerifies() throws Exception
	{
		CertificateInfo cert = pemStore(KeyPairGenerator.getInstance("Ed25519").generateKeyPair());
		String method = "http://www.w3.org/2021/04/xmldsig-more#eddsa-ed25519";
		String digest = XmlSignatureUtil.digestToBase64("<a></a>".getBytes(StandardCharsets.UTF_8), SHA256);
		XmlSignatureUtil.verifySignature(XmlSignatureUtil.createSignature(digest, cert, method, ""), cert, method, digest, "");
	}

	@Test
	void encryptedElementAndWrappedKeyDecryptInTheJdk() throws Exception
	{
		String element = "<secret xmlns=\"urn:t\">42</secret>";
		KeyData sessionKey = new KeyData();
		byte[] encrypted = XmlSignatureUtil.encryptToBytes(element, "http://www.w3.org/2001/04/xmlenc#aes256-cbc", sessionKey);
		assertEquals(32, sessionKey.getBytes().length);

		KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		KeyData wrapped = new KeyData();
		XmlSignatureUtil.encryptKeyWrap(Base64.getEncoder().encodeToString(sessionKey.getBytes()),
				"http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p", pemStore(kp),
				"http://www.w3.org/2000/09/xmldsig#sha1", "", wrapped);

		Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		rsa.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		byte[] key = rsa.doFinal(wrapped.getBytes());
		Cipher aes = Cipher.getInstance("AES/CBC/ISO10126Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(encrypted, 0, 16));
		assertEquals(element, new String(aes.doFinal(encrypted, 16, encrypted.length - 16), StandardCharsets.UTF_8));
	}

	@Test
	void copyStreamWritesEveryChunk()
	{
		byte[] data = new byte[10000];
		Arrays.fill(data, 4096, 8192, (byte) 7);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSignatureUtil.copyStream(new ByteArrayInputStream(data), new ByteSink() {
			public void write(byte[] buffer, int offset, int length) { out.write(buffer, offset, length); }
			public void write(byte[] b, int len) { }
			public void flush() { }
			public void close(boolean doNotSendClose) { }
		});
		assertArrayEquals(data, out.toByteArray());
	}
}
