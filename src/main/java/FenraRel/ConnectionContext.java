/*
 * Each JDBC type code maps to one TypeConverter method, and the result is boxed to match that
 * kind. Character kinds give a String, BIGINT a Long, INTEGER an Integer, the floating kinds a
 * Double, DECIMAL and NUMERIC the converter's decimal, BOOLEAN and BIT a Boolean, and TIMESTAMP
 * and DATE its date value.
 */
package FenraRel;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Converts a value to the java.sql.Types kind asked for; a kind it does not know leaves the value
 * as it is.
 */
public class ConnectionContext
{
  private final TypeConverter converter = new TypeConverter(null);

  public Object convert(Object value, int kind, int size, Object format) throws Exception
  {
    // Null returns at once for every kind, including unknown ones, so the converter never sees a
    // null value.
    if (value == null) {
      return null;
    }
    switch (kind) {
      case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NVARCHAR: case Types.CHAR:
        return this.converter.asString(value, null);
      case Types.BIGINT:
        return Long.valueOf(this.converter.asLong(value, 0));
      case Types.INTEGER:
        // The long is narrowed with a plain cast, so values outside the int range wrap: 4294967297
        // becomes 1.
        return Integer.valueOf((int)this.converter.asLong(value, 0));
      case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
        return Double.valueOf(this.converter.asDouble(value, 0));
      case Types.DECIMAL: case Types.NUMERIC:
        return this.converter.asDecimal(value, null);
      case Types.BOOLEAN: case Types.BIT:
        return Boolean.valueOf(this.converter.asBoolean(value, false));
      case Types.TIMESTAMP: case Types.DATE:
        return this.converter.asDateValue(value, null);
      default:
        return value;
    }
  }

  /**
   * This uses the same asDecimal call as the DECIMAL and NUMERIC case, but with the caller's
   * default in place of null.
   */
  public BigDecimal parseDecimal(String text, BigDecimal defaultValue)
  {
    return this.converter.asDecimal(text, defaultValue);
  }
}
