package FenraRel;

/**
 * NumberType under the name its parameter presets use, with the preset's mode.
 */
class ParamsBase extends NumberType
{
  /**
   * 0 until set.
   */
  public int mode;
}
