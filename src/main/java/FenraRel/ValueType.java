package FenraRel;

/**
 * The kind of a value, as the evaluators name it: a DataType.
 */
public class ValueType extends DataType
{
  /**
   * One shared instance; scale 0, since a boolean has no fraction.
   */
  public static final ValueType BOOLEAN = new ValueType(java.sql.Types.BOOLEAN, 0);

  public ValueType(int sqlType, int scale)
  {
    super(sqlType, scale);
  }
}
