package FenraRel;

import java.sql.Types;

/**
 * A value written in the SQL text (or bound to a ? marker), with its kind.
 */
public class Literal
{
  private final Object value;
  private final DataType dataType;
  private final int typeCode;

  public Literal(Object value, DataType dataType, int typeCode)
  {
    this.value = value;
    this.dataType = dataType;
    this.typeCode = typeCode;
  }

  public static Literal empty()
  {
    // The NULL literal, used for a null value.
    return new Literal(null, DataType.NULL, Types.NULL);
  }

  /** The literal of a Java value: numbers, booleans, text and dates by their class. */
  public static Literal of(Object value)
  {
    if (value == null) {
      return empty();
    }
    // All integral boxes widen to Long, so they share the BIGINT code.
    if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
      return new Literal(Long.valueOf(((Number)value).longValue()), DataType.NUMBER, Types.BIGINT);
    }
    // Checked before the general Number case so that the decimal keeps its exact value.
    if (value instanceof java.math.BigDecimal) {
      return new Literal(value, DataType.NUMBER, Types.DECIMAL);
    }
    if (value instanceof Number) {
      // Any other Number, such as Float or BigInteger, becomes a double.
      return new Literal(Double.valueOf(((Number)value).doubleValue()), DataType.NUMBER, Types.DOUBLE);
    }
    if (value instanceof Boolean) {
      return new Literal(value, DataType.BOOLEAN, Types.BOOLEAN);
    }
    if (value instanceof java.util.Date) {
      // A date keeps its milliseconds in a DateValue under the STRING data type, with the
      // TIMESTAMP code.
      return new Literal(new DateValue(((java.util.Date)value).getTime(), 0), DataType.STRING, Types.TIMESTAMP);
    }
    if (value instanceof java.io.InputStream || value instanceof byte[]) {
      // A stream or the bytes of one (a procedure's stream input) stays the object it is.
      return new Literal(value, DataType.STRING, Types.LONGVARBINARY);
    }
    // Anything else is kept as its toString text.
    return new Literal(value.toString(), DataType.STRING, Types.VARCHAR);
  }

  public Object getValue() { return this.value; }
  public DataType getDataType() { return this.dataType; }
  public int getTypeCode() { return this.typeCode; }

  /** The literal carries no type details of its own; they are resolved from its type code. */
  public TypeInfo getTypeInfo() { return null; }
}
