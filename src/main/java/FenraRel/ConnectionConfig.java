package FenraRel;

/**
 * A credential configuration: settings by name (case ignored), as a workload-identity config
 * property gives them.
 */
public class ConnectionConfig implements PropertySource
{
  private final ConnectionProperties settings = new ConnectionProperties();

  /**
   * Values live as parameters of the settings bag's own TaskConfig, and get reads them back as
   * text.
   */
  public String get(String name)
  {
    return this.settings.get(name);
  }

  public void setValue(String name, String value)
  {
    this.settings.set(name, value);
  }

  public ConnectionProperties getSettings()
  {
    return this.settings;
  }
}
