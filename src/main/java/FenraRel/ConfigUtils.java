package FenraRel;

import java.util.Base64;

/**
 * Small string and setting helpers shared by the driver's classes.
 */
public class ConfigUtils
{
  /** A JVM system property, or the default when it is not set. */
  public static String getProperty(String name, String defaultValue)
  {
    return System.getProperty(name, defaultValue);
  }

  /** Property names compare without regard to case. */
  public static boolean nameEquals(String name, String other)
  {
    return name == null ? other == null : name.equalsIgnoreCase(other);
  }

  public static String asString(Object value, String defaultValue)
  {
    return value == null ? defaultValue : value.toString();
  }

  public static String encodeBase64(byte[] data)
  {
    return Base64.getEncoder().encodeToString(data);
  }
}
