package FenraRel;

import java.sql.Types;

/**
 * The kind of a value, as its java.sql.Types code and scale.
 */
public class DataType
{
  /**
   * The fields are final, so these shared constants can't be changed.
   */
  public static final DataType NULL = new DataType(Types.NULL, 0);
  /**
   * Scale counts digits after the decimal point; 0 here.
   */
  public static final DataType NUMBER = new DataType(Types.DECIMAL, 0);
  public static final DataType STRING = new DataType(Types.VARCHAR, 0);
  public static final DataType BOOLEAN = new DataType(Types.BOOLEAN, 0);

  public final int sqlType;
  public final int scale;

  public DataType(int sqlType, int scale)
  {
    this.sqlType = sqlType;
    this.scale = scale;
  }
}
