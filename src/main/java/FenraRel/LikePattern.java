package FenraRel;

import java.util.regex.Pattern;

/**
 * SQL LIKE patterns: % stands for any run of characters, _ for one character.
 */
public class LikePattern
{
  public enum Kind { Exact, StartsWith, Other }

  /** Exact has no wildcard; StartsWith is a literal prefix followed by one trailing %. */
  public static Kind getKind(String pattern)
  {
    if (pattern == null) {
      return Kind.Other;
    }
    int wild = firstWildcard(pattern);
    if (wild < 0) {
      return Kind.Exact;
    }
    // "ab%" and "%" are StartsWith; "a%b%" and "a_" are Other.
    return (wild == pattern.length() - 1 && pattern.charAt(wild) == '%') ? Kind.StartsWith : Kind.Other;
  }

  /** The literal part of a prefix pattern. */
  public static String toPrefix(String pattern)
  {
    int wild = firstWildcard(pattern);
    // "ab%" gives "ab"; a pattern with no wildcard is returned whole.
    return wild < 0 ? pattern : pattern.substring(0, wild);
  }

  private static int firstWildcard(String pattern)
  {
    // No escape character is recognized; every % and _ counts as a wildcard.
    for (int i = 0; i < pattern.length(); i++) {
      if (pattern.charAt(i) == '%' || pattern.charAt(i) == '_') {
        return i;
      }
    }
    return -1;
  }

  /** Whether the text matches a pattern that ConfigUtils.escapeLike turned into a regular expression. */
  public static boolean matchesCase(String text, String regex)
  {
    // DOTALL lets . match line breaks. The expression is compiled again on every call.
    return Pattern.compile(regex, Pattern.DOTALL).matcher(text).matches();
  }

  public static boolean matchesIgnoreCase(String text, String regex)
  {
    return Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text).matches();
  }
}
