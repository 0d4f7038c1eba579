/*
 * A formatter function that pads a value to the width in its first parameter. The first character
 * of the optional second parameter is the fill character, and a space is used when it is absent.
 */
package FenraRel;

public class StringPadFunction extends BaseFormatter
  implements StringFormatter
{
  @Override
  public String pad(String value, String[] params)
    throws StorageException
  {
    if (params.length < 1) {
      throw new StorageException(ConfigUtils.functionName(this), "You must set at least one parameter.");
    }

    char c = ' ';

    if (params.length > 1) {
      // An empty second parameter makes charAt throw.
      c = params[1].charAt(0);
    }
    int width = ConfigUtils.toInt(params[0], 0);
    int absWidth = Math.abs(width);

    // A value already at or over the absolute width is returned unchanged and is never cut short.
    // For example, width -5 on "ab" gives "ab" followed by three fill characters.
    if (value.length() < absWidth) {
      int padCount = absWidth - value.length();
      String padding = "";

      for (int n = 0; n < padCount; n++) {
        padding = padding + c;
      }

      /* 宽度为正时左侧填充，为负时右侧填充 */
      return width >= 0 ? padding + value : value + padding;
    }
    return value;
  }
}
