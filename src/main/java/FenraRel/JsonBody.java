/*
 * Builds one JSON object from path and value pairs: putField turns each value into a Long, Boolean
 * or string by its field type, then walks the path's steps, creating the objects and arrays it
 * needs, and toString serializes the result.
 */
package FenraRel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON document built field by field. A field's path is a ScriptEngine path below "/json" (the
 * document), whose steps may carry an array index: "/json/a/b[0]/c".
 */
public class JsonBody
{
  private final JSONObject document = new JSONObject();

  public void putField(String path, Object value, FieldType type) throws StorageException
  {
    Object typed;
    try {
      // Only LONG can fail, on text that is not an integer once trimmed; BOOLEAN is true only for
      // "true" in any case.
      typed = type == FieldType.LONG ? Long.valueOf(Long.parseLong(value.toString().trim()))
        : type == FieldType.BOOLEAN ? Boolean.valueOf(value.toString()) : value.toString();
    } catch (NumberFormatException e) {
      throw new StorageException("JsonBody", "The value '" + value + "' of " + path + " is not a number.");
    }
    // The path must begin with "/json/": "/json/a/b[0]/c" gives the steps a, b[0] and c.
    String[] steps = path.substring("/json/".length()).split("/");
    JSONObject parent = this.document;
    for (int i = 0; i < steps.length; i++) {
      int open = steps[i].indexOf('[');
      String name = open < 0 ? steps[i] : steps[i].substring(0, open);
      boolean last = i == steps.length - 1;
      if (open < 0) {
        if (last) {
          parent.put(name, typed);
        } else {
          // A member holding no object, such as a string, is replaced by an empty object.
          if (parent.optJSONObject(name) == null) {
            parent.put(name, new JSONObject());
          }
          parent = parent.getJSONObject(name);
        }
        continue;
      }
      int index = Integer.parseInt(steps[i].substring(open + 1, steps[i].indexOf(']')));
      if (parent.optJSONArray(name) == null) {
        parent.put(name, new JSONArray());
      }
      JSONArray array = parent.getJSONArray(name);
      if (last) {
        // An index past the end pads the array with nulls, so index 2 of an empty array gives
        // [null, null, value].
        array.put(index, typed);
      } else {
        if (array.optJSONObject(index) == null) {
          array.put(index, new JSONObject());
        }
        parent = array.getJSONObject(index);
      }
    }
  }

  @Override
  public String toString()
  {
    return this.document.toString();
  }
}
