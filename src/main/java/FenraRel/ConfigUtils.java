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
    // A Number is taken as it is, without going through text.
    if (value instanceof Number) {
      return ((Number)value).doubleValue();
    }
    try {
      // Double.parseDouble also takes forms such as "1e3" (1000.0), "NaN" and "2.5d" (2.5); blanks
      // around the text are trimmed first.
      return value == null ? defaultValue : Double.parseDouble(value.toString().trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Comparable values (and nulls, which come first) in their order; 0 for values of no order. */
  public static int compareValues(Object a, Object b)
  {
    if (a == null || b == null) {
      // Two nulls are equal; a null sorts before any value.
      return a == b ? 0 : a == null ? -1 : 1;
    }
    // Values of different types go to a's compareTo; for the JDK's own types that throws
    // ClassCastException rather than returning 0.
    return a instanceof Comparable ? ((Comparable)a).compareTo(b) : 0;
  }

  /** The text with tabs and line breaks as spaces; null stays null. */
  public static String normalizeText(String value)
  {
    // Each whitespace character becomes one space, so "\r\n" becomes two spaces and runs are not
    // collapsed.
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
    // toLowerCase here uses the JVM's default locale, unlike toLowerCase further down, which uses
    // Locale.ROOT.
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
          // Literal runs are quoted so characters such as . or * in the pattern match only
          // themselves. Example: "a.b%" gives "\Qa.b\E.*". There is no escape: % and _ are always
          // wildcards.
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
      // URLEncoder writes a space as +; a + in the input is already %2B, so this replace touches
      // only the spaces.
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
    // The separator is quoted, so it is matched as plain text, not a regular expression. Example:
    // split("a, ,b", ",") gives ["a", "b"]. A null value throws.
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
    // An anonymous class has an empty simple name, so its errors are reported under "".
    return function.getClass().getSimpleName();
  }

  /** The integer a string holds, or the default when it holds none. */
  public static int toInt(String value, int defaultValue)
  {
    if (value == null) {
      return defaultValue;
    }
    try {
      // Decimals such as "12.5" and numbers beyond the int range give the default, as do letters.
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static boolean sameText(String a, String b)
  {
    return matches(a, b);
  }

  public static String defaultIfEmpty(String value, String defaultValue)
  {
    return isEmpty(value) ? defaultValue : value;
  }

  /** defaultIfEmpty under other names. */
  public static String getStringOrDefault(String value, String defaultValue) { return defaultIfEmpty(value, defaultValue); }
  public static String coalesce(String value, String defaultValue) { return defaultIfEmpty(value, defaultValue); }

  public static String nullToEmpty(String value)
  {
    return value == null ? "" : value;
  }

  /** "true" or "false" in any case; anything else gives the default. */
  public static boolean toBoolean(String value, boolean defaultValue)
  {
    // Only "true" and "false" count, trimmed and in any case; "yes" or "1" give the default.
    if (value != null && value.trim().equalsIgnoreCase("true")) {
      return true;
    }
    if (value != null && value.trim().equalsIgnoreCase("false")) {
      return false;
    }
    return defaultValue;
  }

  /** toBoolean under other names. */
  public static boolean getBoolean(String value, boolean defaultValue) { return toBoolean(value, defaultValue); }
  public static boolean parseBoolean(String value, boolean defaultValue) { return toBoolean(value, defaultValue); }

  /** toInt under another name. */
  public static int getIntOrDefault(String value, int defaultValue) { return toInt(value, defaultValue); }

  /** equalsIgnoreCase under another name. */
  public static boolean equalsIgnore(String a, String b) { return equalsIgnoreCase(a, b); }

  /** A value in the lower-case form it is compared in. */
  public static String normalizeValue(String value)
  {
    return value == null ? null : value.trim().toLowerCase();
  }

  /** The parts of a list split at the separator, trimmed when asked; empty parts are dropped. */
  public static String[] split(String value, boolean trim, String separator)
  {
    java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
    if (value != null) {
      for (String part : value.split(java.util.regex.Pattern.quote(separator))) {
        if (trim) {
          part = part.trim();
        }
        if (part.length() > 0) {
          parts.add(part);
        }
      }
    }
    return parts.toArray(new String[0]);
  }

  public static String[] split(String value, boolean trim, char separator)
  {
    return split(value, trim, String.valueOf(separator));
  }

  public static boolean contains(String[] values, String value)
  {
    for (String v : values) {
      // The array's elements must not be null; a null value is allowed and matches nothing.
      if (v.equals(value)) {
        return true;
      }
    }
    return false;
  }

  public static boolean containsIgnoreCase(String[] values, String value)
  {
    for (String v : values) {
      if (v.equalsIgnoreCase(value)) {
        return true;
      }
    }
    return false;
  }

  /** The pattern with {0}, {1}, ... replaced by the values. */
  public static String format(String pattern, String[] values)
  {
    String s = pattern;
    for (int i = 0; i < values.length; i++) {
      // The placeholders are replaced one after another, so a value holding "{1}" is itself
      // replaced on the next pass. Example: "{0}" with ["{1}", "x"] gives "x". Null values become
      // empty.
      s = s.replace("{" + i + "}", nullToEmpty(values[i]));
    }
    return s;
  }

  /** format under another name. */
  public static String formatMessage(String pattern, String[] values) { return format(pattern, values); }

  public static String exceptionDetails(Exception e)
  {
    return getExceptionMessage(e);
  }

  /** The keys of a table in sorted order. */
  public static String[] sortedKeys(java.util.Hashtable table)
  {
    java.util.ArrayList<String> keys = new java.util.ArrayList<String>();
    for (java.util.Enumeration e = table.keys(); e.hasMoreElements();) {
      // Every key must be a String, or the cast throws.
      keys.add((String)e.nextElement());
    }
    // Natural String order, which is case-sensitive: "B" sorts before "a".
    java.util.Collections.sort(keys);
    return keys.toArray(new String[0]);
  }

  /** A JSON value as text: null for none, a string as it is (or quoted when unquote is false). */
  public static String getJsonString(Object value, boolean unquote)
  {
    // JSONObject.NULL, the JSON null, is treated like a Java null.
    if (value == null || value == org.json.JSONObject.NULL) {
      return null;
    }
    if (value instanceof String && !unquote) {
      // JSONObject.quote adds the quotes and escapes the characters JSON requires.
      return org.json.JSONObject.quote((String)value);
    }
    return value.toString();
  }

  /** Runs with Java assertions on (java -ea), as under test. */
  public static boolean isDebug()
  {
    // The status asked for this class; assertions may be enabled for some packages and not for
    // others.
    return ConfigUtils.class.desiredAssertionStatus();
  }

  /** Checks that each named parameter of the context is set (none when names is null). */
  public static void validateParams(RequestContext context, String[] names) throws StorageException
  {
    // A parameter that is unset and one that is empty fail alike.
    for (int i = 0; names != null && i < names.length; i++) {
      if (isEmpty(context.getParam(names[i]))) {
        throw new StorageException("Parameters", "The parameter " + names[i] + " is required.");
      }
    }
  }

  /** The values whose names start with the pattern's prefix (before a *), by the rest of the name; null when none. */
  public static java.util.Hashtable<String, String> getPropertiesWithPrefix(StorageObject bag, String pattern)
  {
    // Only a trailing * is removed; a pattern without one is used as the whole prefix.
    String prefix = pattern.endsWith("*") ? pattern.substring(0, pattern.length() - 1) : pattern;
    java.util.Hashtable<String, String> found = null;
    for (java.util.Enumeration<String> e = bag.keys(); e.hasMoreElements();) {
      String name = e.nextElement();
      // Names match the prefix in any case; names with empty values are skipped. Example: pattern
      // "Other:*" and key "other:Filter" give "Filter".
      if (name.regionMatches(true, 0, prefix, 0, prefix.length()) && !isEmpty(bag.get(name))) {
        if (found == null) {
          found = new java.util.Hashtable<String, String>();
        }
        found.put(name.substring(prefix.length()), bag.get(name));
      }
    }
    // Null, not an empty table, when nothing matched.
    return found;
  }

  /** Copies into target the values of source that target does not have. */
  public static void copyProperties(StorageObject target, StorageObject source)
  {
    // mergeSettings takes source first; with overwrite false only missing or empty values of
    // target are filled.
    mergeSettings(source, target, false);
  }

  /** Copies the values of source into target; those target has are kept unless overwrite. */
  public static void mergeSettings(StorageObject source, StorageObject target, boolean overwrite)
  {
    for (java.util.Enumeration<String> e = source.keys(); e.hasMoreElements();) {
      String name = e.nextElement();
      // Emptiness is tested on the text value, but the value copied is the object, so the type it
      // holds is kept.
      if (overwrite || isEmpty(target.get(name))) {
        target.set(name, source.getObject(name));
      }
    }
  }

  /** A parameter name with only its letters and digits. */
  public static String normalizeParamName(String name)
  {
    // Only ASCII letters and digits stay: "user-name_1" gives "username1", and accented letters
    // are dropped too.
    return name.replaceAll("[^A-Za-z0-9]", "");
  }

  /** A value form-encoded for a request body or query. */
  public static String encodeValue(String value)
  {
    try {
      // Form encoding: a space becomes +, unlike encode above; null is encoded as the empty
      // string.
      return java.net.URLEncoder.encode(nullToEmpty(value), "UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  public static String newGuid()
  {
    return java.util.UUID.randomUUID().toString();
  }

  /** A URL without surrounding blanks and, when asked, without its trailing slash. */
  public static String normalizeUrl(String url, boolean trimSlash)
  {
    String s = url.trim();
    while (trimSlash && s.endsWith("/")) {
      s = s.substring(0, s.length() - 1);
    }
    return s;
  }

  /** The host of a URL. */
  public static String extractHost(String url)
  {
    // Text that is not a valid URI throws IllegalArgumentException; one without a scheme, such as
    // "h/x", has no host and gives null.
    return java.net.URI.create(url.trim()).getHost();
  }

  /** The certificate store types by their code. */
  static final String[] STORE_TYPES = { "USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB", "PEMKEY_FILE", "PEMKEY_BLOB",
    "PUBLIC_KEY_FILE", "PUBLIC_KEY_BLOB", "SSHPUBLIC_KEY_BLOB", "P7BFILE", "P7BBLOB", "SSHPUBLIC_KEY_FILE", "PPKFILE",
    "PPKBLOB", "XMLFILE", "XMLBLOB", "JWKFILE", "JWKBLOB", "SECURITYKEY", "BCFKSFILE", "BCFKSBLOB", "PKCS11" };

  /**
   * The number of a certificate store type (OAuthJWTCertType): USER 0, MACHINE 1, PFXFILE 2,
   * PFXBLOB 3, JKSFILE 4, JKSBLOB 5, PEMKEY_FILE 6, PEMKEY_BLOB 7, PUBLIC_KEY_FILE 8,
   * PUBLIC_KEY_BLOB 9, ...; -1 for a name not listed.
   */
  public static int storeTypeCode(String name)
  {
    // The position in STORE_TYPES is the code, so a new type must go at the end; a null name
    // matches nothing and gives -1.
    for (int i = 0; i < STORE_TYPES.length; i++) {
      if (STORE_TYPES[i].equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  public static boolean startsWith(String value, String prefix, boolean ignoreCase)
  {
    // A null value or prefix gives false, not an exception.
    return value != null && prefix != null && value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static boolean endsWith(String value, String suffix, boolean ignoreCase)
  {
    // A suffix longer than the value gives false.
    return value != null && suffix != null && value.length() >= suffix.length()
      && value.regionMatches(ignoreCase, value.length() - suffix.length(), suffix, 0, suffix.length());
  }

  /** Whether the list holds the value, compared with or without regard to case. */
  public static boolean contains(String[] values, String value, boolean ignoreCase)
  {
    for (String v : values) {
      if (ignoreCase ? equalsIgnoreCase(v, value) : equalsCase(v, value)) {
        return true;
      }
    }
    return false;
  }

  /** toBoolean under another name. */
  public static boolean asBoolean(String value, boolean defaultValue)
  {
    return toBoolean(value, defaultValue);
  }

  public static boolean parseBoolean(String value)
  {
    return toBoolean(value, false);
  }

  public static String intToString(int value)
  {
    return formatNumber(value);
  }

  public static String toUpperCase(String value)
  {
    // Locale.ROOT keeps the result the same whatever the JVM's locale, e.g. the Turkish dotted and
    // dotless i.
    return value == null ? null : value.toUpperCase(java.util.Locale.ROOT);
  }

  public static String toLowerCase(String value)
  {
    return value == null ? null : value.toLowerCase(java.util.Locale.ROOT);
  }

  public static String replace(String value, String find, String replacement)
  {
    return value == null ? null : value.replace(find, replacement);
  }

  /**
   * The parts of a list separated by any of the separators, trimmed if asked; with quoted, a
   * separator inside double quotes does not split; with removeEmpty, empty parts are dropped.
   */
  public static String[] splitString(String value, boolean trim, char[] separators, boolean quoted, boolean removeEmpty)
  {
    java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
    StringBuilder part = new StringBuilder();
    boolean inQuotes = false;
    // The loop runs one step past the end; that step reads separators[0], which must exist, so the
    // last part is always flushed.
    for (int i = 0; i <= value.length(); i++) {
      char c = i < value.length() ? value.charAt(i) : separators[0];
      if (quoted && c == '"') {
        inQuotes = !inQuotes;
      }
      // The quote characters stay in the part. Example: a,"b,c" split at ',' with quoted gives a
      // and "b,c". An unclosed quote keeps the rest as one part.
      if (i == value.length() || (!inQuotes && new String(separators).indexOf(c) >= 0)) {
        String s = trim ? part.toString().trim() : part.toString();
        // Without removeEmpty, "a," gives ["a", ""] and an empty value gives [""].
        if (!removeEmpty || s.length() > 0) {
          parts.add(s);
        }
        part.setLength(0);
      } else {
        part.append(c);
      }
    }
    return parts.toArray(new String[0]);
  }

  public static String[] splitString(String value, boolean trim, char separator, boolean quoted, boolean removeEmpty)
  {
    return splitString(value, trim, new char[] { separator }, quoted, removeEmpty);
  }

  /** The keys of a table, sorted by their characters' codes (ordinal) or else without regard to case. */
  public static String[] sortedKeys(java.util.Hashtable table, boolean ordinal)
  {
    String[] keys = new String[table.size()];
    int i = 0;
    for (java.util.Enumeration e = table.keys(); e.hasMoreElements();) {
      keys[i++] = e.nextElement().toString();
    }
    // A null comparator means natural order, so ordinal sorts "B" before "a".
    java.util.Arrays.sort(keys, ordinal ? null : String.CASE_INSENSITIVE_ORDER);
    return keys;
  }

  /** Percent-encodes every character but the unreserved ones of RFC 3986 (letters, digits, - . _ ~). */
  public static String urlEncode(String value)
  {
    StringBuilder sb = new StringBuilder();
    for (byte b : toUtf8Bytes(value)) {
      // The bytes are UTF-8, and each byte of a multi-byte character has its high bit set and is
      // encoded. Example: "é" gives "%C3%A9", a space "%20".
      char c = (char)(b & 0xff);
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == '~') {
        sb.append(c);
      } else {
        sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16))).append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
      }
    }
    return sb.toString();
  }

  public static byte[] toUtf8Bytes(String value)
  {
    return value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  /** Bytes as text, one character a byte (ISO-8859-1), so that base64Encode gives the same bytes back. */
  public static String bytesToString(byte[] data)
  {
    // ISO-8859-1 maps each byte 0 to 255 to the char of the same value, so no byte is lost on the
    // way back.
    return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  /** bytesToString under another name. */
  public static String bytesToText(byte[] data)
  {
    return bytesToString(data);
  }

  /** Base64 of text taken one byte a character (ISO-8859-1), as bytesToString makes it. */
  public static String base64Encode(String value)
  {
    return encodeBase64(value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
  }

  public static byte[] hexToBytes(String hex)
  {
    // An odd-length string drops its last digit: "abc" gives one byte. A non-hex pair throws
    // NumberFormatException.
    byte[] data = new byte[hex.length() / 2];
    for (int i = 0; i < data.length; i++) {
      // Integer.parseInt gives 0 to 255; the cast makes values above 127 negative bytes, e.g. "ff"
      // gives -1.
      data[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return data;
  }

  /** A date in UTC by a java.text.SimpleDateFormat pattern. */
  public static String formatDate(java.util.Date date, String pattern)
  {
    // A new SimpleDateFormat each call, as one instance must not be shared between threads.
    java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, java.util.Locale.ROOT);
    format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

  /** Text of a java.text.SimpleDateFormat pattern read as a date in UTC. */
  public static java.util.Date parseDate(String text, String pattern) throws java.text.ParseException
  {
    java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, java.util.Locale.ROOT);
    format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    // Non-lenient, so a day 30 of February is rejected instead of rolled over.
    format.setLenient(false);
    // parse reads from the start and may ignore trailing text after the date.
    return format.parse(text);
  }

  /** A duration written as 1d2h3m4s (any of the parts, in that order) or as seconds alone, in seconds. */
  public static int parseDuration(String text)
  {
    // Every group is optional, and the last one's s may be left off. Example: "1d2h3m4s" gives
    // 86400 + 7200 + 180 + 4 = 93784; "90" gives 90; "1h30" gives 3630, not 1h30m.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:(\\d+)d)?(?:(\\d+)h)?(?:(\\d+)m)?(?:(\\d+)s?)?").matcher(text.trim().toLowerCase());
    // The empty text matches the all-optional pattern, so it is rejected here explicitly.
    if (text.trim().length() == 0 || !m.matches()) {
      throw new NumberFormatException("The duration '" + text + "' is not of the form 1d2h3m4s.");
    }
    long seconds = 0;
    int[] unit = { 86400, 3600, 60, 1 };
    for (int i = 0; i < 4; i++) {
      seconds += m.group(i + 1) == null ? 0 : Long.parseLong(m.group(i + 1)) * unit[i];
    }
    // Totals beyond the int range are capped at Integer.MAX_VALUE.
    return (int)Math.min(seconds, Integer.MAX_VALUE);
  }

  public static String readFile(String path) throws java.io.IOException
  {
    // The whole file is read into memory; byte sequences that are not valid UTF-8 become the
    // replacement character.
    return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), java.nio.charset.StandardCharsets.UTF_8);
  }

  /** The text inside double quotes (a JSON string, with unescape its escapes read), else the text itself. */
  public static String unquote(String value, boolean unescape)
  {
    if (value == null || value.length() < 2 || value.charAt(0) != '"' || value.charAt(value.length() - 1) != '"') {
      return value;
    }
    // Without unescape, escapes stay as written: "a\"b" in quotes gives a\"b.
    return unescape ? (String)new org.json.JSONTokener(value).nextValue() : value.substring(1, value.length() - 1);
  }

  public static boolean isDirectory(String path)
  {
    return new java.io.File(path).isDirectory();
  }

  /** The folders in a folder whose names match the glob pattern, as paths, in name order. */
  public static String[] listDirectories(String path, String pattern) throws java.io.IOException
  {
    return list(path, pattern, true);
  }

  /** The files in a folder whose names match the glob pattern, as paths, in name order. */
  public static String[] listFiles(String path, String pattern) throws java.io.IOException
  {
    return list(path, pattern, false);
  }

  private static String[] list(String path, String pattern, boolean folders) throws java.io.IOException
  {
    java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
    // The pattern is a glob as Files.newDirectoryStream takes it, e.g. "*.json". Files.isDirectory
    // follows symbolic links.
    java.nio.file.DirectoryStream<java.nio.file.Path> entries = java.nio.file.Files.newDirectoryStream(java.nio.file.Paths.get(path), pattern);
    try {
      for (java.nio.file.Path entry : entries) {
        if (java.nio.file.Files.isDirectory(entry) == folders) {
          paths.add(entry.toString());
        }
      }
    } finally {
      // Closed in finally so the folder handle is released when a read fails.
      entries.close();
    }
    // Sorted by the whole path string, case-sensitive.
    java.util.Collections.sort(paths);
    return paths.toArray(new String[0]);
  }

  /** The last part of a path (either separator). */
  public static String getFileName(String path)
  {
    // A path with no separator is returned whole (-1 + 1 is 0); one ending in a separator gives
    // "".
    return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
  }

  /** The path of a file below a folder, relative to that folder. */
  public static String getRelativePath(String path, String folder)
  {
    // Both are made absolute and normalized, so relative and absolute forms can be mixed; a path
    // outside the folder gives a result starting with "..".
    return java.nio.file.Paths.get(folder).toAbsolutePath().normalize().relativize(java.nio.file.Paths.get(path).toAbsolutePath().normalize()).toString();
  }

  public static String getParentPath(String path)
  {
    // Null when the path has no parent part, e.g. a bare file name.
    return new java.io.File(path).getParent();
  }

  /** Makes the folder and the folders above it that are missing. */
  public static void ensureDirectory(String path)
  {
    if (path != null) {
      // A null path does nothing; a folder that already exists is left as it is.
      new java.io.File(path).mkdirs();
    }
  }

  /** Makes the folder (and those above it); the second argument, its access rules, is not used. */
  public static void createFolder(String path, Object access)
  {
    ensureDirectory(path);
  }
}
