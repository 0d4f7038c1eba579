/*
 * Turns a catalog script (XML) into table metadata. parse reads the document, copies the info
 * element's attributes into a map under lower-case keys, then turns each attr, input or output
 * child into a ColumnInfo through column. The attributes are stored before any child is read
 * because column stamps each column with getName, which reads the title from that map. Element
 * names are matched without their prefix, so rsb:attr and attr count alike.
 */
package FenraRel;

import java.io.StringReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A table, view or procedure as its catalog script defines it: the attributes of its info
 * element, its columns (attr), and a procedure's inputs and outputs, each a ColumnInfo carrying
 * the attributes it was written with.
 */
public class TableSchema
{
  private final String schemaName;
  private final Element script;
  private final Hashtable<String, String> info = new Hashtable<String, String>();
  private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
  private final List<ColumnInfo> inputs = new ArrayList<ColumnInfo>();
  private final List<ColumnInfo> outputs = new ArrayList<ColumnInfo>();

  private TableSchema(String schemaName, Element script)
  {
    this.schemaName = schemaName;
    this.script = script;
  }

  /** Reads a catalog script; the table is placed in the given schema. */
  public static TableSchema parse(String script, String schemaName) throws StorageException
  {
    Element root;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(false);
      root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(script))).getDocumentElement();
    } catch (Exception e) {
      // Any parser or I/O failure becomes a StorageException carrying the cause.
      throw new StorageException("Schema", "The table script cannot be read: " + ErrorUtils.getMessage(e), e);
    }
    TableSchema schema = new TableSchema(schemaName, root);
    Element info = child(root, "info");
    if (info != null) {
      NamedNodeMap attributes = info.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++) {
        // Lower-cased keys let getProperty find an attribute whatever case it is asked in.
        schema.info.put(attributes.item(i).getNodeName().toLowerCase(), attributes.item(i).getNodeValue());
      }
      NodeList children = info.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        if (children.item(i) instanceof Element) {
          Element e = (Element)children.item(i);
          String kind = localName(e);
          // Children of other kinds fall to null and are skipped.
          List<ColumnInfo> target = kind.equals("attr") ? schema.columns : kind.equals("input") ? schema.inputs : kind.equals("output") ? schema.outputs : null;
          if (target != null && !"*".equals(e.getAttribute("name"))) {
            target.add(schema.column(e));
          }
        }
      }
    }
    return schema;
  }

  private ColumnInfo column(Element e)
  {
    String name = e.getAttribute("name");
    // A trailing '#' is dropped, so "Id#" becomes the column "Id".
    if (name.endsWith("#")) {
      name = name.substring(0, name.length() - 1);
    }
    int type = sqlType(e.getAttribute("xs:type"));
    String size = e.getAttribute("columnsize");
    // Without columnsize, the size is the first value TypeResolver gives for the type. A
    // non-numeric columnsize throws NumberFormatException, which parse does not wrap.
    ColumnInfo column = new ColumnInfo(name, type, size.length() > 0 ? Integer.parseInt(size) : TypeResolver.resolve(null, type, null, null, null, true)[0]);
    column.setTable(null, this.schemaName, getName());
    column.setKey("true".equalsIgnoreCase(e.getAttribute("key")));
    column.setReadOnly("true".equalsIgnoreCase(e.getAttribute("readonly")));
    // A read-only key is the one the service assigns.
    column.setIdentity(column.isKey() && column.isReadOnly());
    // Nullable unless required is "true", in any case.
    column.setNullable(!"true".equalsIgnoreCase(e.getAttribute("required")));
    NamedNodeMap attributes = e.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      // Every attribute is kept as written, including the raw name and xs:type.
      column.setProperty(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
    }
    return column;
  }

  static int sqlType(String xsType)
  {
    // A missing or unknown type falls through to VARCHAR; for example, "DateTime" lower-cases to
    // "datetime" and gives TIMESTAMP.
    String t = xsType.toLowerCase();
    if (t.equals("long")) return Types.BIGINT;
    if (t.equals("integer") || t.equals("int")) return Types.INTEGER;
    if (t.equals("boolean")) return Types.BOOLEAN;
    if (t.equals("datetime")) return Types.TIMESTAMP;
    if (t.equals("date")) return Types.DATE;
    if (t.equals("double")) return Types.DOUBLE;
    if (t.equals("decimal")) return Types.DECIMAL;
    return Types.VARCHAR;
  }

  static Element child(Element parent, String localName)
  {
    // Only direct children are searched, and the first match wins.
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && localName((Element)n).equals(localName)) {
        return (Element)n;
      }
    }
    return null;
  }

  /** An element's name without its rsb: or api: prefix. */
  static String localName(Element e)
  {
    String name = e.getTagName();
    // A name without a colon gives indexOf -1, so substring(0) keeps it whole; "rsb:attr" gives
    // "attr".
    return name.substring(name.indexOf(':') + 1);
  }

  public String getName() { return this.info.get("title"); }
  public String getSchemaName() { return this.schemaName; }
  public Element getScript() { return this.script; }
  /**
   * Each getter returns a new array, so callers cannot change the stored lists.
   */
  public ColumnInfo[] getColumns() { return this.columns.toArray(new ColumnInfo[0]); }
  public ColumnInfo[] getInputs() { return this.inputs.toArray(new ColumnInfo[0]); }
  public ColumnInfo[] getOutputs() { return this.outputs.toArray(new ColumnInfo[0]); }

  /** An attribute of the info element (description, other:repeatelementxpath, ...), or null. */
  public String getProperty(String name)
  {
    return this.info.get(name.toLowerCase());
  }

  public ColumnInfo getColumn(String name) throws StorageException
  {
    // Names match case-insensitively, and the first column in script order wins.
    for (ColumnInfo column : this.columns) {
      if (column.getName().equalsIgnoreCase(name)) {
        return column;
      }
    }
    // An unknown name throws rather than returning null.
    throw new StorageException("Schema", "The column '" + name + "' does not exist in the table '" + getName() + "'.");
  }
}
