package FenraRel;

import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an aggregate given as text into a DataTable. JSON: an array of objects (or an object
 * holding one), each object a row of its plain members. XML: every element whose children are
 * all plain elements is a row of them (so the rows may stand alone or inside any wrapper).
 */
public class TableReader
{
  public DataTable readTable(String text) throws Exception
  {
    DataTable table = new DataTable();
    String s = text.trim();
    if (s.startsWith("<")) {
      // An XML declaration may only open a document, so it is cut before the text is wrapped.
      s = s.startsWith("<?") ? s.substring(s.indexOf("?>") + 2) : s;
      // The wrapper element lets several top-level rows parse as one document.
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader("<aggregate>" + s + "</aggregate>"))).getDocumentElement();
      addRows(root, table);
      return table;
    }
    Object json = new JSONTokener(s).nextValue();
    if (json instanceof JSONObject) {
      // An object stands for the first array member its key set yields. An object without one is a
      // single row.
      for (String key : ((JSONObject)json).keySet()) {
        if (((JSONObject)json).get(key) instanceof JSONArray) {
          json = ((JSONObject)json).get(key);
          break;
        }
      }
    }
    // A top-level value that is not an object makes getJSONObject throw below.
    JSONArray items = json instanceof JSONArray ? (JSONArray)json : new JSONArray().put(json);
    for (int i = 0; i < items.length(); i++) {
      JSONObject item = items.getJSONObject(i);
      Hashtable<String, String> row = new Hashtable<String, String>();
      for (String key : item.keySet()) {
        // Nested objects, arrays and JSON nulls are left out. Other values are kept as text, e.g.
        // 3.5 becomes "3.5".
        if (!(item.get(key) instanceof JSONObject || item.get(key) instanceof JSONArray || item.isNull(key))) {
          row.put(key, item.get(key).toString());
        }
      }
      table.addRow(row);
    }
    return table;
  }

  /**
   * Rows are collected depth-first. An element whose element children are all leaves is one row;
   * otherwise each child element is searched in turn.
   */
  private static void addRows(Element parent, DataTable table)
  {
    Hashtable<String, String> row = new Hashtable<String, String>();
    boolean plain = true;
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        boolean leaf = true;
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
          leaf = leaf && !(c instanceof Element);
        }
        plain = plain && leaf;
        // A repeated child name keeps only its last value.
        row.put(n.getNodeName(), n.getTextContent().trim());
      }
    }
    // An element without element children adds no row. When any child has children of its own,
    // this element's leaf children yield no row.
    if (plain && !row.isEmpty()) {
      table.addRow(row);
      return;
    }
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        addRows((Element)n, table);
      }
    }
  }
}
