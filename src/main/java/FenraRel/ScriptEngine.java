package FenraRel;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads a JSON document by path: "/json" is the document's top object and "/json/a/b" the member
 * b of its member a. The value of the selected element is given as JSON text, so a string keeps
 * its quotes.
 */
public class ScriptEngine
{
  private String input = "";
  private Object document;
  private Object selected;
  private boolean enabled = true;
  private final java.util.Hashtable<String, String> settings = new java.util.Hashtable<String, String>();

  public ScriptEngine()
  {
  }

  /** An engine made for an owner (none is needed). */
  public ScriptEngine(Object owner)
  {
  }

  /** A disabled engine parses nothing. */
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  /**
   * "Name=Value" sets a setting and "Name" reads it. With CacheContent=False the input text is
   * dropped once it is parsed.
   */
  public String config(String setting)
  {
    // Names are trimmed and lower-cased, so lookups ignore case. Values are trimmed but keep their
    // case. "Name=" stores an empty value, and reading an unset name gives null.
    int eq = setting.indexOf('=');
    if (eq < 0) {
      return this.settings.get(setting.trim().toLowerCase());
    }
    this.settings.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
    return null;
  }

  /** Forgets the input and the parsed document. */
  public void reset()
  {
    setInput("");
  }

  public void setInput(String input)
  {
    this.input = input;
    this.document = null;
    this.selected = null;
  }

  public void parse()
  {
    if (!this.enabled) {
      throw new IllegalStateException("The parser is disabled.");
    }
    // A document already parsed is reused. Only setInput() or reset() forces a new parse.
    if (this.document == null) {
      this.document = new JSONTokener(this.input).nextValue();
      // Dropping the input is safe because the parsed document is kept. A later reset() or
      // setInput() discards both.
      if ("false".equalsIgnoreCase(this.settings.get("cachecontent"))) {
        this.input = "";
      }
    }
    this.selected = this.document;
  }

  /** Selects the element at path; fails when the document has no element there. */
  public void select(String path)
  {
    if (!path.equals("/json") && !path.startsWith("/json/"))
      throw new IllegalArgumentException("Invalid path: " + path);
    // Select works on the parsed document, so parse() or load() must come first; before that, only
    // "/json" succeeds, selecting null.
    Object element = this.document;
    // "/json/a/b" leaves "/a/b", which splits into "", "a", "b". The empty names, including those
    // from "//", are skipped, so "/json" selects the whole document.
    String[] names = path.substring(5).split("/");
    for (int i = 0; i < names.length; i++)
    {
      if (names[i].length() == 0)
        continue;
      // Only object members are followed; an array or a scalar on the way fails the path.
      if (!(element instanceof JSONObject) || !((JSONObject) element).has(names[i]))
        throw new IllegalArgumentException("No element at " + path);
      element = ((JSONObject) element).get(names[i]);
    }
    this.selected = element;
  }

  public String getValue()
  {
    // A string comes back quoted. Example: abc is returned as "abc", quotes included.
    return JSONObject.valueToString(this.selected);
  }

  private boolean strict;

  /** Lenient reading (the default) takes what org.json takes; otherwise the text must be strict JSON. */
  public void setLenient(boolean lenient)
  {
    this.strict = !lenient;
  }

  /** Reads the text as the document, with the whole document selected. */
  public void load(String text)
  {
    this.input = text;
    // The text is parsed at once, whether or not the engine is enabled.
    this.document = new JSONTokener(text, new org.json.JSONParserConfiguration().withStrictMode(this.strict)).nextValue();
    this.selected = this.document;
  }
}
