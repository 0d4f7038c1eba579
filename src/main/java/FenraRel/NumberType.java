package FenraRel;

/**
 * The shape of a value's type: a kind code with its length, or a precision and scale that may be
 * unsigned, and the flag bits a preset sets. ParamsBase is this class under another name, and
 * setup is configure under another name.
 */
public class NumberType
{
  public int typeFlags;
  private int kind;
  private int precision;
  private int scale;
  private boolean unsigned;

  protected void configure(int precision, int scale, boolean unsigned)
  {
    this.precision = precision;
    this.scale = scale;
    this.unsigned = unsigned;
  }

  protected void setup(int precision, int scale, boolean unsigned)
  {
    // Same as configure.
    configure(precision, scale, unsigned);
  }

  protected void setKind(int kind, int length)
  {
    this.kind = kind;
    // A kind's length is kept in precision, so asString shows it as the first number; scale and
    // unsigned keep their earlier values.
    this.precision = length;
  }

  /** The type as text: kind(precision,scale), e.g. 13(1,0) or 0(10,4) UNSIGNED. */
  public String asString()
  {
    return this.kind + "(" + this.precision + "," + this.scale + ")" + (this.unsigned ? " UNSIGNED" : "");
  }
}
