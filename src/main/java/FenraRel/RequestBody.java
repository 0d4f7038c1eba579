package FenraRel;

/**
 * The body of a request: its content type and bytes.
 */
public class RequestBody
{
  private final String contentType;
  /**
   * The array is kept as given, so later changes to it show in getData.
   */
  private final byte[] data;

  public RequestBody(String contentType, byte[] data)
  {
    this.contentType = contentType;
    this.data = data;
  }

  public String getContentType() { return this.contentType; }
  public byte[] getData() { return this.data; }
}
