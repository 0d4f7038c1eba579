package FenraRel;

import java.util.Hashtable;
/**
 * Parses a connection string of Name=Value pairs separated by semicolons. A value may be quoted
 * with single or double quotes (a doubled quote inside stands for one) or with braces, so that it
 * can hold semicolons.
 */
public class PropertyParser
{
  public static Hashtable parse(String connectionString) throws StorageException
  {
    Hashtable result = new Hashtable();
    // Null is read as an empty string and gives an empty table.
    String s = connectionString == null ? "" : connectionString;
    int i = 0;
    int n = s.length();
    while (i < n) {
      int eq = s.indexOf('=', i);
      int semi = s.indexOf(';', i);
      // A segment with no '=' before its ';' must be blank. Blank segments such as ";;" or a
      // trailing ";" are skipped.
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        String rest = (semi < 0 ? s.substring(i) : s.substring(i, semi)).trim();
        if (rest.length() > 0) {
          throw new StorageException("ConnectionString", "Invalid connection string near '" + rest + "'. Use the syntax Name=Value;");
        }
        i = semi < 0 ? n : semi + 1;
        continue;
      }
      // Names are trimmed. An unquoted value keeps its trailing spaces: "a = x ;" gives a = "x ".
      String name = s.substring(i, eq).trim();
      i = eq + 1;
      // Only spaces are skipped, not tabs.
      while (i < n && s.charAt(i) == ' ') {
        i++;
      }
      StringBuilder value = new StringBuilder();
      // 0 when the value is empty at the end of the string.
      char open = i < n ? s.charAt(i) : 0;
      if (open == '\'' || open == '"' || open == '{') {
        char close = open == '{' ? '}' : open;
        i++;
        while (true) {
          if (i >= n) {
            throw new StorageException("ConnectionString", "Unterminated quoted value of " + name + ".");
          }
          char c = s.charAt(i++);
          if (c == close) {
            // A doubled closing quote stands for one: 'it''s' gives it's. Braces have no such
            // escape; the first '}' ends the value.
            if (close != '}' && i < n && s.charAt(i) == close) {
              value.append(c);
              i++;
              continue;
            }
            break;
          }
          value.append(c);
        }
        // Text between the closing quote and the next ';' is dropped.
        int end = s.indexOf(';', i);
        i = end < 0 ? n : end + 1;
      } else {
        int end = s.indexOf(';', i);
        value.append(end < 0 ? s.substring(i) : s.substring(i, end));
        i = end < 0 ? n : end + 1;
      }
      // Pairs with an empty name are dropped; a repeated name keeps its last value.
      if (name.length() > 0) {
        result.put(name, value.toString());
      }
    }
    return result;
  }

  /** A connection property. */
  public static String getProperty(TaskContext connection, String name)
  {
    return connection.getProperty(name);
  }

  /** Fails when the connection property is not set. */
  public static void requireProperty(PropertySource connection, String name) throws StorageException
  {
    if (ConfigUtils.isBlank(connection.get(name))) {
      throw new StorageException("ConnectionString", "The connection property " + name + " is required.");
    }
  }

  /** The connection whose proxy and time-out settings a sign-in request follows. */
  public static TaskContext getProxy(RequestContext context)
  {
    return (TaskContext)context.getAttribute("connection");
  }

  /**
   * Whether the connection runs in test mode, recording or replaying its HTTP exchanges
   * (HTTPTestFile or GenerateHTTPTestFile set), where outputs must be reproducible.
   */
  public static boolean isTestMode(ContextBase context)
  {
    return context != null && (!ConfigUtils.isEmpty(context.getProperty("httptestfile")) || !ConfigUtils.isEmpty(context.getProperty("generatehttptestfile")));
  }
}
