package FenraRel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a JSON document from values at paths such as "/root/scope[0]" or "/json/headers[1]/key".
 * The first step of a path names the document itself ("json" always does); when the builder is
 * not rooted, any other first step is a member of the document.
 */
public class JsonBuilder
{
  private final JSONObject document = new JSONObject();
  private boolean rooted = true;

  public void setRooted(boolean rooted)
  {
    this.rooted = rooted;
  }

  public void put(String path, String value, JsonOptions options)
  {
    String[] steps = path.replaceFirst("^/", "").split("/");
    // When rooted the first step is always skipped. Unrooted, "/root/scope[0]" gives
    // {"root":{"scope":[...]}}.
    int first = this.rooted || steps[0].equals("json") ? 1 : 0;
    Object node = this.document;
    for (int i = first; i < steps.length; i++) {
      boolean last = i == steps.length - 1;
      String name = steps[i];
      int index = -1;
      if (name.endsWith("]")) {
        index = Integer.parseInt(name.substring(name.indexOf('[') + 1, name.length() - 1));
        name = name.substring(0, name.indexOf('['));
      }
      JSONObject parent = (JSONObject)node;
      if (index < 0) {
        if (last) {
          parent.put(name, value);
        } else {
          // A value already under the name is kept, and the next step casts it to JSONObject.
          // Intermediate steps must therefore hold objects.
          node = parent.has(name) ? parent.get(name) : new JSONObject();
          parent.put(name, node);
        }
        continue;
      }
      JSONArray array = parent.optJSONArray(name);
      if (array == null) {
        array = new JSONArray();
        parent.put(name, array);
      }
      if (last) {
        // Values are always stored as strings.
        array.put(index, value);
      } else {
        // Beyond the array's end a new object is put at index, padding the slots before it.
        node = index < array.length() ? array.get(index) : new JSONObject();
        array.put(index, node);
      }
    }
  }

  @Override
  public String toString()
  {
    return this.document.toString();
  }
}
