package FenraRel;

/**
 * A URL under construction; an encoded one is used as written.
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
    return this.encoded ? this.url : this.url.replace(" ", "%20");
  }
}
