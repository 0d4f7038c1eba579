package FenraRel;

/**
 * Attribute of an XmlElement. For "p:n" the type is the prefix p and the name n; an attribute
 * without prefix has type "".
 */
class XmlAttribute
{
	private final String type;
	private final String name;
	private final String value;

	public XmlAttribute(String qualifiedName, String value)
	{
		int colon = qualifiedName.indexOf(':');
		this.type = colon < 0 ? "" : qualifiedName.substring(0, colon);
		// With no colon, colon is -1 and substring(0) keeps the whole name: "id" gets type "" and
		// name "id".
		this.name = qualifiedName.substring(colon + 1);
		this.value = value;
	}

	/** True for the qualified name or the local name. */
	public boolean hasName(String n)
	{
		// Example: attribute "x:id" matches both "id" and "x:id".
		return n.equals(name) || n.equals(type + ":" + name);
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getValue()
	{
		return value;
	}
}
