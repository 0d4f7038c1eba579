package FenraRel;

/**
 * Something settings are read from by name.
 */
public interface PropertySource
{
  /**
   * The named setting; requireProperty takes a blank result as not set.
   */
  String get(String name);
}
