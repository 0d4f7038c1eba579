package FenraRel;

/**
 * A URL under construction; an encoded one is used as written. A URL is a base with path
 * segments and query parameters added (toString), or a scheme, host and path (getUrl), whose
 * path getPath(true) gives percent-encoded segment by segment.
 */
public class UrlBuilder
{
  private final String url;
  private boolean encoded;

  public UrlBuilder(String url)
  {
    this.url = url;
  }

  public UrlBuilder setEncoded(boolean encoded)
  {
    this.encoded = encoded;
    return this;
  }

  @Override
  public String toString()
  {
    String s = this.url + this.segments + this.query;
    // When not encoded only spaces are escaped here; segments and query parts were encoded as they
    // were added.
    return this.encoded ? s : s.replace(" ", "%20");
  }

  /**
   * These initialisers run before any constructor body, wherever they stand in the class.
   */
  private final StringBuilder segments = new StringBuilder();
  private final StringBuilder query = new StringBuilder();
  private String scheme;
  private String host;
  private String path = "";

  public UrlBuilder()
  {
    this(null);
  }

  /** setEncoded under another name. */
  public UrlBuilder setEncoding(boolean encoded)
  {
    return setEncoded(encoded);
  }

  public UrlBuilder setScheme(String scheme)
  {
    this.scheme = scheme;
    return this;
  }

  public UrlBuilder setHost(String host)
  {
    this.host = host;
    return this;
  }

  public UrlBuilder setPath(String path)
  {
    this.path = path;
    return this;
  }

  /** Adds segments to the base URL's path: as given when the URL is encoded, else percent-encoded. */
  public void addPathSegments(String[] names)
  {
    for (String name : names) {
      // The encoded flag is read at each call, so setEncoded must come before the segments it
      // should govern.
      this.segments.append('/').append(this.encoded ? name : ConfigUtils.urlEncode(name));
    }
  }

  public void addQueryParameter(String name, String value)
  {
    // The first parameter opens with "?", each later one with "&"; names and values are always
    // encoded.
    this.query.append(this.query.length() == 0 ? '?' : '&').append(ConfigUtils.urlEncode(name)).append('=').append(ConfigUtils.urlEncode(value));
  }

  /** The path, with each segment percent-encoded (the slashes kept) when asked. */
  public String getPath(boolean encode)
  {
    if (!encode) {
      return this.path;
    }
    // Limit -1 keeps empty segments, so "/a/" splits into "", "a", "" and rejoins as "/a/".
    String[] segments = this.path.split("/", -1);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < segments.length; i++) {
      sb.append(i == 0 ? "" : "/").append(ConfigUtils.urlEncode(segments[i]));
    }
    return sb.toString();
  }

  public String getUrl(boolean encode)
  {
    // The path is appended as it is, so it needs a leading "/" to follow the host.
    return this.scheme + "://" + this.host + getPath(encode);
  }
}
