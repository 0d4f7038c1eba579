package FenraRel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.xml.crypto.Data;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.spec.XPathFilterParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML Signature transforms of a document, run by the JDK's javax.xml.crypto: an XSLT stylesheet,
 * then an XPath filter (XML-DSig 1.0 section 6.6.3: the expression is evaluated for every node and
 * keeps those for which it is true; the namespace prefix given is bound to the XML-DSig
 * namespace), then inclusive canonicalization (C14N 1.0, with or without comments). A stylesheet
 * or XPath expression may be left empty only when it is marked optional. Also maps digest method
 * URIs to hash names.
 */
class XmlTransformer
{
	/**
	 * Pairs of digest method URI and hash name; lookup ignores case, and a URI not listed is
	 * rejected.
	 */
	private static final String[][] DIGESTS = {
			{ "http://www.w3.org/2000/09/xmldsig#sha1", "SHA1" },
			{ "http://www.w3.org/2001/04/xmldsig-more#sha224", "SHA224" },
			{ "http://www.w3.org/2001/04/xmlenc#sha256", "SHA256" },
			{ "http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA384" },
			{ "http://www.w3.org/2001/04/xmlenc#sha512", "SHA512" },
			{ "http://www.w3.org/2001/04/xmldsig-more#md5", "MD5" } };

	private String stylesheet = "";
	private String xpath = "";
	private String namespacePrefix = "";
	private boolean optional;
	private boolean optionalXpath;
	private boolean withComments;
	private StringBuilder pending = new StringBuilder();
	private String result = "";

	public XmlTransformer()
	{
	}

	/** Puts the stylesheet to use (empty for none) into out. */
	public void prepare(String stylesheet, StringHolder out)
	{
		// Trimmed, so a stylesheet of only whitespace becomes empty, which run treats as none.
		out.setValue(stylesheet == null ? "" : stylesheet.trim());
	}

	public void configure(String stylesheet, String xpath, boolean optional, boolean optionalXpath,
			String namespacePrefix, boolean withComments)
	{
		// Nulls become empty strings, which run reads as not given.
		this.stylesheet = stylesheet == null ? "" : stylesheet;
		this.xpath = xpath == null ? "" : xpath;
		this.optional = optional;
		this.optionalXpath = optionalXpath;
		this.namespacePrefix = namespacePrefix == null ? "" : namespacePrefix;
		this.withComments = withComments;
	}

	/** Adds text of the document; the last part runs the transforms over all of it. */
	public void transform(String input, boolean last)
	{
		// Parts are only joined until the last one; the text is then re-encoded as UTF-8, whatever
		// encoding it declares.
		pending.append(input);
		if (last) {
			result = run(pending.toString().getBytes(StandardCharsets.UTF_8));
			// Cleared only after a run succeeds: if run throws, the parts stay and the next call
			// appends to them.
			pending.setLength(0);
		}
	}

	public void transformStream(InputStream input)
	{
		try {
			// Reads the stream to its end; it is not closed here.
			result = run(input.readAllBytes());
		} catch (IOException ex) {
			throw new XmlSecurityException(1224, "An I/O exception has occurred: " + XmlSecurityException.messageOf(ex));
		}
	}

	/** The canonical form of the last transform. */
	public String getResult()
	{
		return result;
	}

	/** Hash name (e.g. "SHA256") of a digest method URI. */
	public void mapDigestMethod(String uri, StringHolder out)
	{
		for (int i = 0; i < DIGESTS.length; i++) {
			if (DIGESTS[i][0].equalsIgnoreCase(uri)) {
				out.setValue(DIGESTS[i][1]);
				return;
			}
		}
		throw new XmlSecurityException("Unsupported digest method: " + uri);
	}

	public void mapDigest(String uri, StringHolder out)
	{
		mapDigestMethod(uri, out);
	}

	private String run(byte[] xml)
	{
		// Both checks come before any parsing, so a missing required step fails even on input that
		// is not well-formed.
		if (stylesheet.length() == 0 && !optional) {
			throw new XmlSecurityException("A stylesheet is required.");
		}
		if (xpath.length() == 0 && !optionalXpath) {
			throw new XmlSecurityException("An XPath expression is required.");
		}
		try {
			if (stylesheet.length() > 0) {
				ByteArrayOutputStream styled = new ByteArrayOutputStream();
				TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(stylesheet)))
						.transform(new StreamSource(new ByteArrayInputStream(xml)), new StreamResult(styled));
				// The stylesheet's output replaces the input, so the filter and canonicalization
				// see the styled document.
				xml = styled.toByteArray();
			}
			// Left as octets; canonicalization parses them itself when no filter has run.
			Data data = new OctetStreamData(new ByteArrayInputStream(xml));
			if (xpath.length() > 0) {
				data = filter(data);
			}
			TransformService c14n = TransformService.getInstance(withComments
					? CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS : CanonicalizationMethod.INCLUSIVE, "DOM");
			// Inclusive canonicalization takes no parameters.
			c14n.init(null);
			OctetStreamData out = (OctetStreamData) c14n.transform(data, new DOMCryptoContext() {});
			// Canonical XML is UTF-8 by definition.
			return new String(out.getOctetStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (XmlSecurityException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new XmlSecurityException("Transform failed: " + XmlSecurityException.messageOf(ex));
		}
	}

	private Data filter(Data data) throws Exception
	{
		// With no prefix given the map stays empty, and the expression then has no prefix bound.
		Map namespaces = new HashMap();
		if (namespacePrefix.length() > 0) {
			namespaces.put(namespacePrefix, XMLSignature.XMLNS);
		}
		TransformService ts = TransformService.getInstance(Transform.XPATH, "DOM");
		ts.init(new XPathFilterParameterSpec(xpath, namespaces));
		// The JDK's XPath transform runs only once marshalled into a Transform element.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		Element transformElement = doc.createElementNS(XMLSignature.XMLNS, "Transform");
		doc.appendChild(transformElement);
		// Writes the XPath child, with its expression and prefix bindings, into the Transform
		// element.
		ts.marshalParams(new DOMStructure(transformElement), null);
		// A node set of the parsed input, not yet serialised.
		final NodeSetData nodes = (NodeSetData) ts.transform(data, new DOMCryptoContext() {});
		// Passed on as a plain node set: the JDK's canonicalizer applies the filter only then.
		return new NodeSetData() {
			public Iterator iterator()
			{
				return nodes.iterator();
			}
		};
	}
}
