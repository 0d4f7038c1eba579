/*
 * Builds the element tree from tokens in one pass: load keeps the innermost open element as
 * current, adds each start tag's element to it and descends into non-empty ones, climbs back on
 * end tags, and appends decoded text to current. startElement resolves a tag's prefix through the
 * namespace maps of the element and its ancestors, so the parent link is set before that lookup.
 */
package FenraRel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * XML document tree built from tokens: the document itself is the top XmlElement (no name), the
 * document element its child. Namespace prefixes are resolved, entity and character references
 * in text and attribute values decoded; comments, processing instructions and declarations are
 * left out.
 */
class XmlDocument extends XmlElement
{
	/**
	 * Group 1 is the attribute name, group 3 a double-quoted value and group 4 a single-quoted
	 * one; an unquoted value does not match, so that attribute is not recorded.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=/]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

	public XmlDocument()
	{
	}

	public void load(XmlSource source)
	{
		children.clear();
		XmlElement current = this;
		for (int i = 0; i < source.tokens.size(); i++) {
			String t = ((XmlToken) source.tokens.get(i)).getText();
			if (t.startsWith("<![CDATA[")) {
				// 9 and 3 are the lengths of the CDATA opening and closing delimiters, and the
				// content is appended without decoding.
				current.text.append(t.substring(9, t.length() - 3));
			} else if (t.startsWith("</")) {
				String name = t.substring(2, t.length() - 1).trim();
				XmlElement open = current;
				// Outside strict mode, elements left open between current and the named one are
				// closed as well: for <a><b></a> the walk skips b, and current becomes a's parent.
				while (open != this && !qualifiedName(open).equals(name)) {
					if (source.strict) {
						throw new XmlSecurityException("End tag " + name + " does not match " + qualifiedName(open) + ".");
					}
					open = open.parent;
				}
				// Reaching the document node means no open element has that name, and this throws
				// in either mode.
				if (open == this) {
					throw new XmlSecurityException("End tag " + name + " has no start tag.");
				}
				current = open.parent;
			} else if (t.startsWith("<!") || t.startsWith("<?")) {
				continue;
			} else if (t.startsWith("<")) {
				boolean empty = t.endsWith("/>");
				// Drops the "<" and the ">" or "/>", so "<x a='1'/>" gives "x a='1'", and an empty
				// element never becomes current.
				XmlElement e = startElement(current, t.substring(1, t.length() - (empty ? 2 : 1)));
				current.children.add(e);
				if (!empty) {
					current = e;
				}
			} else if (!(source.skipWhitespace && t.trim().length() == 0)) {
				current.text.append(decode(t));
			}
		}
		if (source.strict && current != this) {
			throw new XmlSecurityException("Element " + qualifiedName(current) + " is not closed.");
		}
	}

	private static XmlElement startElement(XmlElement parent, String tag)
	{
		XmlElement e = new XmlElement();
		e.parent = parent;
		int nameEnd = 0;
		while (nameEnd < tag.length() && !Character.isWhitespace(tag.charAt(nameEnd))) {
			nameEnd++;
		}
		String name = tag.substring(0, nameEnd);
		Matcher m = ATTRIBUTE.matcher(tag.substring(nameEnd));
		while (m.find()) {
			String value = decode(m.group(3) != null ? m.group(3) : m.group(4));
			XmlAttribute attr = new XmlAttribute(m.group(1), value);
			if (m.group(1).equals("xmlns")) {
				e.namespaces.put("", value);
			} else if (attr.getType().equals("xmlns")) {
				e.namespaces.put(attr.getName(), value);
			}
			e.attributes.add(attr);
		}
		int colon = name.indexOf(':');
		e.prefix = colon < 0 ? "" : name.substring(0, colon);
		e.localName = name.substring(colon + 1);
		// The lookup starts at the element itself; if no scope declares the prefix, namespaceUri
		// keeps its default of "".
		for (XmlElement scope = e; scope != null; scope = scope.parent) {
			if (scope.namespaces.containsKey(e.prefix)) {
				e.namespaceUri = (String) scope.namespaces.get(e.prefix);
				break;
			}
		}
		return e;
	}

	private static String qualifiedName(XmlElement e)
	{
		return e.prefix.length() == 0 ? e.localName : e.prefix + ":" + e.localName;
	}

	/** Decodes the five predefined entities and character references. */
	private static String decode(String s)
	{
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder out = new StringBuilder();
		int pos = 0;
		while (pos < s.length()) {
			int amp = s.indexOf('&', pos);
			// An '&' with no later ';' ends decoding, and the rest of the string is copied
			// unchanged.
			int semi = amp < 0 ? -1 : s.indexOf(';', amp);
			if (semi < 0) {
				out.append(s.substring(pos));
				break;
			}
			out.append(s, pos, amp);
			String ref = s.substring(amp + 1, semi);
			if (ref.startsWith("#x")) {
				out.appendCodePoint(Integer.parseInt(ref.substring(2), 16));
			} else if (ref.startsWith("#")) {
				out.appendCodePoint(Integer.parseInt(ref.substring(1)));
			} else {
				// An unknown name such as "nbsp" is written back unchanged, with its '&' and ';'.
				out.append(ref.equals("lt") ? "<" : ref.equals("gt") ? ">" : ref.equals("amp") ? "&"
						: ref.equals("quot") ? "\"" : ref.equals("apos") ? "'" : "&" + ref + ";");
			}
			pos = semi + 1;
		}
		return out.toString();
	}
}
