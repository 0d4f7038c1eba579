package FenraRel;

import java.util.Map;

/**
 * Serves definitions given as a plain map of key to script.
 */
public class ObjectSchemaProvider implements SchemaProvider
{
  private final Map<String, String> scripts;

  @SuppressWarnings("unchecked")
  public ObjectSchemaProvider(Object definition)
  {
    // Null is rejected too, since instanceof is false for null.
    if (!(definition instanceof Map)) {
      throw new IllegalArgumentException("A schema definition object must be a map of key to script.");
    }
    // The map is kept as given, not copied, and its values are not checked to be strings.
    this.scripts = (Map<String, String>)definition;
  }

  public Map<String, String> getScripts()
  {
    return this.scripts;
  }
}
