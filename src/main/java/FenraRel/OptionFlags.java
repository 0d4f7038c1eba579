package FenraRel;

/**
 * OptionFlags - A simple class to hold option flags.
 */
public class OptionFlags {

  /**
   * Options A to C start enabled and D to G start disabled.
   */
  public boolean optionA = true;
  public boolean optionB = true;
  public boolean optionC = true;
  public boolean optionD = false;
  public boolean optionE = false;
  public boolean optionF = false;
  public boolean optionG = false;
}
