package FenraRel;

/**
 * What a request accepts back: the statuses that count as success (none given: any 2xx).
 */
public class RequestMetas
{
  private int[] acceptedStatusCodes = new int[0];

  public void setAcceptedStatusCodes(int[] codes)
  {
    this.acceptedStatusCodes = codes;
  }

  public boolean accepts(int status)
  {
    // For example, codes 200 and 404 accept 404 and refuse 201; no codes accept 200 through 299.
    if (this.acceptedStatusCodes.length == 0) {
      return status >= 200 && status < 300;
    }
    for (int code : this.acceptedStatusCodes) {
      if (code == status) {
        return true;
      }
    }
    return false;
  }
}
