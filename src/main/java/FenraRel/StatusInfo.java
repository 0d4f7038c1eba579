package FenraRel;

/**
 * A status: its type and its value.
 */
class StatusInfo
{
  public static final int DEFAULT_TYPE = 0;

  /**
   * Both values are fixed once the status is built.
   */
  private final int type;
  private final int value;

  public StatusInfo(int type, int value)
  {
    this.type = type;
    this.value = value;
  }
}
