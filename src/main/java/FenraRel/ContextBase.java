package FenraRel;

/**
 * The settings of a connection by name, as the test-mode check reads them.
 */
public interface ContextBase
{
  String getProperty(String name);
}
