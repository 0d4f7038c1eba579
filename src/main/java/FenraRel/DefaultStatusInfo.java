/*
 * A StatusInfo of the default type, built with the fixed value 12.
 */
package FenraRel;

class DefaultStatusInfo extends StatusInfo
{
  public DefaultStatusInfo()
  {
    super(StatusInfo.DEFAULT_TYPE, 12);
  }
}
