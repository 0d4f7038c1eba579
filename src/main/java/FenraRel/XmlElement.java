package FenraRel;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Element of an XmlDocument tree: namespace URI and local name, attributes, child elements and the
 * character data directly inside it.
 */
class XmlElement
{
	/**
	 * Raw Vectors: attributes holds XmlAttribute and children XmlElement, as getChild casts them.
	 */
	public Vector attributes = new Vector();
	/**
	 * Empty strings, not null, when no namespace or prefix applies.
	 */
	String namespaceUri = "";
	String localName = "";
	String prefix = "";
	XmlElement parent;
	Vector children = new Vector();
	/**
	 * All character data directly inside, joined even when child elements split it.
	 */
	StringBuilder text = new StringBuilder();
	/** Namespace declarations of this element, prefix ("" for the default) to URI. */
	Hashtable namespaces = new Hashtable();

	public String getNamespaceUri()
	{
		return namespaceUri;
	}

	public String getLocalName()
	{
		return localName;
	}

	public int getChildCount()
	{
		return children.size();
	}

	public XmlElement getChild(int index)
	{
		return (XmlElement) children.get(index);
	}

	public String getText()
	{
		return text.toString();
	}
}
