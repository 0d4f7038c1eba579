package FenraRel;

/**
 * The type of a value with its size, precision and scale.
 */
public class TypeInfo
{
  public final int type;
  public final int size;
  public final int precision;
  public final int scale;

  /**
   * All four fields are final, so a TypeInfo never changes once built.
   */
  public TypeInfo(int type, int size, int precision, int scale)
  {
    this.type = type;
    this.size = size;
    this.precision = precision;
    this.scale = scale;
  }
}
