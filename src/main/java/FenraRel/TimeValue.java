package FenraRel;

import java.util.Date;

/**
 * A time of a certificate and its DER type: 23 UTCTime (until 2049), 24 GeneralizedTime.
 */
public class TimeValue
{
  public Date value;
  /**
   * This holds the DER tag number, 23 or 24.
   */
  public int type;
}
