package FenraRel;

/**
 * One configuration setting as given to RestConnection.config: its name, and the value to set,
 * or none when the setting is read.
 */
class ConfigEntry
{
  private final String name;
  private final String value;

  /** A read of the setting name when value is null, else a write of value. */
  public ConfigEntry(String name, String value)
  {
    // Names are trimmed, so " Timeout " and "timeout" are the same setting; a null name throws.
    this.name = name.trim();
    this.value = value;
  }

  public String getName()
  {
    return this.name;
  }

  /** Whether this is the setting name, regardless of case. */
  public boolean matches(String settingName)
  {
    return this.name.equalsIgnoreCase(settingName);
  }

  public boolean isGet()
  {
    return this.value == null;
  }

  public String getString()
  {
    return this.value;
  }

  public int getInt()
  {
    // Blanks around the number are allowed; a read entry (null value) or text that is no int
    // throws.
    return Integer.parseInt(this.value.trim());
  }

  public long getLong()
  {
    return Long.parseLong(this.value.trim());
  }

  /** "True" (any case) is true; anything else is false. */
  public boolean getBoolean()
  {
    return Boolean.parseBoolean(this.value.trim());
  }
}
