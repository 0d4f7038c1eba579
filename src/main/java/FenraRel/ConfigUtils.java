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

  /** The value as a number, or the default when it is not one. */
  public static double toDouble(Object value, double defaultValue)
  {
    if (value instanceof Number) {
      return ((Number)value).doubleValue();
    }
    try {
      return value == null ? defaultValue : Double.parseDouble(value.toString().trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Comparable values (and nulls, which come first) in their order; 0 for values of no order. */
  public static int compareValues(Object a, Object b)
  {
    if (a == null || b == null) {
      return a == b ? 0 : a == null ? -1 : 1;
    }
    return a instanceof Comparable ? ((Comparable)a).compareTo(b) : 0;
  }

  /** The text with tabs and line breaks as spaces; null stays null. */
  public static String normalizeText(String value)
  {
    return value == null ? null : value.replaceAll("\\s", " ");
  }

  public static String encodeBase64(byte[] data)
  {
    return Base64.getEncoder().encodeToString(data);
  }

  public static boolean isEmpty(String value)
  {
    return value == null || value.length() == 0;
  }

  public static boolean isNullOrEmpty(String value)
  {
    return isEmpty(value);
  }

  public static boolean isBlank(String value)
  {
    return value == null || value.trim().length() == 0;
  }

  public static boolean isEqual(String a, String b)
  {
    return equalsIgnoreCase(a, b);
  }

  public static boolean equalsIgnoreCase(String a, String b)
  {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** Text equal but for case. */
  public static boolean matches(String a, String b)
  {
    return equalsIgnoreCase(a, b);
  }

  public static boolean equalsCase(String a, String b)
  {
    return a == null ? b == null : a.equals(b);
  }

  /** The form in which text compares without regard to case. */
  public static String normalizeCase(String value)
  {
    return value == null ? null : value.toLowerCase();
  }

  /** A property or filter name in its lower-case key form. */
  public static String normalize(String value)
  {
    return value == null ? null : value.trim().toLowerCase();
  }

  /** A SQL LIKE pattern as a regular expression: % is any run of characters, _ one character. */
  public static String escapeLike(String pattern)
  {
    StringBuilder regex = new StringBuilder();
    StringBuilder literal = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '%' || c == '_') {
        if (literal.length() > 0) {
          regex.append(java.util.regex.Pattern.quote(literal.toString()));
          literal.setLength(0);
        }
        regex.append(c == '%' ? ".*" : ".");
      } else {
        literal.append(c);
      }
    }
    if (literal.length() > 0) {
      regex.append(java.util.regex.Pattern.quote(literal.toString()));
    }
    return regex.toString();
  }

  public static boolean containsValue(java.util.List<String> values, String value)
  {
    for (String v : values) {
      if (equalsIgnoreCase(v, value)) {
        return true;
      }
    }
    return false;
  }

  /** Percent-encodes a value for a URL path segment or query parameter. */
  public static String encode(String value)
  {
    try {
      return java.net.URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  public static String firstNonEmpty(String a, String b)
  {
    return isEmpty(a) ? b : a;
  }

  /** The trimmed, non-empty parts of a separated list. */
  public static String[] split(String value, String separator)
  {
    java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
    for (String part : value.split(java.util.regex.Pattern.quote(separator))) {
      if (part.trim().length() > 0) {
        parts.add(part.trim());
      }
    }
    return parts.toArray(new String[0]);
  }

  public static String join(String separator, java.util.List<String> values)
  {
    return String.join(separator, values);
  }

  public static String formatNumber(int value)
  {
    return Integer.toString(value);
  }

  /** A JVM system property, or the default when it is not set (getProperty under another name). */
  public static String getSystemProperty(String name, String defaultValue)
  {
    return getProperty(name, defaultValue);
  }

  /** A file name placed in a folder. */
  public static String combinePath(String folder, String name)
  {
    return new java.io.File(folder, name).getPath();
  }

  public static String getExceptionMessage(Exception e)
  {
    return ErrorUtils.getMessage(e);
  }

  /** The name a formatter or function reports its errors under: its class's simple name. */
  public static String functionName(Object function)
  {
    return function.getClass().getSimpleName();
  }

  /** The integer a string holds, or the default when it holds none. */
  public static int toInt(String value, int defaultValue)
  {
    if (value == null) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static boolean sameText(String a, String b)
  {
    return matches(a, b);
  }
}
