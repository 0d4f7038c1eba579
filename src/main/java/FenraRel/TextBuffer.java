package FenraRel;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Growable text that is built up, cut and searched in place.
 */
class TextBuffer
{
  private final StringBuilder text = new StringBuilder();

  public TextBuffer()
  {
  }

  public TextBuffer(String value)
  {
    set(value);
  }

  public String value()
  {
    return this.text.toString();
  }

  public void set(String value)
  {
    this.text.setLength(0);
    // A null value appends the text "null".
    this.text.append(value);
  }

  public void clear()
  {
    this.text.setLength(0);
  }

  public int length()
  {
    return this.text.length();
  }

  public void append(String value)
  {
    this.text.append(value);
  }

  public void appendChar(char c)
  {
    this.text.append(c);
  }

  public void appendBuffer(TextBuffer other)
  {
    this.text.append(other.text);
  }

  public void appendInt(int value)
  {
    this.text.append(value);
  }

  /** Appends value percent-encoded as in RFC 3986: only unreserved characters stay as they are. */
  public void appendUrlEncoded(String value)
  {
    // URLEncoder writes a space as +, leaves * and encodes ~, so these are corrected. A literal +
    // was already %2B, so only spaces change, e.g. "a b*~" gives "a%20b%2A~".
    this.text.append(URLEncoder.encode(value, StandardCharsets.UTF_8)
      .replace("+", "%20").replace("*", "%2A").replace("%7E", "~"));
  }

  /** Replaces the text with format (String.format) filled with args. */
  public void setFormatted(String format, Object[] args)
  {
    set(String.format(format, args));
  }

  public void appendFormatted(String format, Object[] args)
  {
    append(String.format(format, args));
  }

  /** Drops the white space around the text. */
  public void trim()
  {
    set(value().trim());
  }

  /** A second name of trim. */
  public void normalize()
  {
    trim();
  }

  public int indexOf(char c)
  {
    // This returns -1 when the character is absent.
    return this.text.indexOf(String.valueOf(c));
  }

  public boolean contains(String part)
  {
    return this.text.indexOf(part) >= 0;
  }

  public String substring(int start)
  {
    return this.text.substring(start);
  }

  /** Keeps only the characters from start up to (not including) end. */
  public void crop(int start, int end)
  {
    set(this.text.substring(start, end));
  }

  /** Drops the first count characters. */
  public void removeFirst(int count)
  {
    // A count beyond the length clears the text, and a negative count throws.
    this.text.delete(0, count);
  }
}
