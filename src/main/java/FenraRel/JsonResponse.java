package FenraRel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON answer: its text, parsed, and the value selected by a path such as "/json/access_token"
 * (the first step names the document; "name[i]" steps into an array).
 */
public class JsonResponse
{
  private boolean success;
  private String text;
  private Object document;
  private Object selected;

  public void setSuccess(boolean success) { this.success = success; }
  public void setText(String text) { this.text = text; }

  public void parse() throws StorageException
  {
    try {
      // Only an object is accepted at the top; an array answer fails here.
      this.document = new JSONObject(this.text);
    } catch (JSONException e) {
      throw new StorageException("JSON", "The answer is not a JSON object: " + this.text, e);
    }
  }

  public void selectPath(String path)
  {
    String[] steps = path.replaceFirst("^/", "").split("/");
    Object node = this.document;
    // Step 0 names the document and is skipped. The walk stops at the first missing step and
    // leaves null.
    for (int i = 1; i < steps.length && node != null; i++) {
      String name = steps[i];
      int index = -1;
      if (name.endsWith("]")) {
        index = Integer.parseInt(name.substring(name.indexOf('[') + 1, name.length() - 1));
        name = name.substring(0, name.indexOf('['));
      }
      // A step into a value that is not an object gives null, not an error.
      node = node instanceof JSONObject ? ((JSONObject)node).opt(name) : null;
      if (index >= 0) {
        // "name[i]" takes element i of the array under name; a missing element gives null.
        node = node instanceof JSONArray ? ((JSONArray)node).opt(index) : null;
      }
    }
    this.selected = node;
  }

  /** The selected value: a string, number, boolean, JSONObject or JSONArray, or null. */
  public Object getSelected()
  {
    return this.selected;
  }
}
