/*
 * Parses a URL with java.net.URI and throws a StorageException for text that URI rejects or that
 * has no host, so getHost never returns null.
 */
package FenraRel;

import java.net.URI;

/**
 * The parts of a URL.
 */
public class UrlParser
{
  private final URI uri;

  public UrlParser(String url) throws StorageException
  {
    try {
      this.uri = new URI(url);
    } catch (Exception e) {
      throw new StorageException("URL", "Invalid URL: " + url, e);
    }
    if (this.uri.getHost() == null) {
      throw new StorageException("URL", "The URL has no host: " + url);
    }
  }

  public String getHost()
  {
    return this.uri.getHost();
  }
}
