package FenraRel;

/**
 * The JSON type a field of a JsonBody is written as.
 */
public enum FieldType
{
  /**
   * The only JSON kinds a JsonBody field can be written as.
   */
  STRING, LONG, BOOLEAN
}
