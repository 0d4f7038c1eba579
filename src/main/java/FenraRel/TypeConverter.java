/*
 * Turns loose values into strings, decimals, longs, doubles, booleans and DateValues, giving the
 * default when the value is null or cannot be read. asLong and asDouble go through asDecimal, so
 * they accept what it accepts; toBoolean and asDate only forward to asBoolean and asDateValue.
 */
package FenraRel;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Converts values between the engine's types; a value that cannot be converted gives the default.
 * Conversions are the same for every connection's settings.
 */
public class TypeConverter
{
  public TypeConverter(Config config)
  {
  }

  public String asString(Object value, String defaultValue)
  {
    if (value == null) {
      return defaultValue;
    }
    if (value instanceof Date) {
      // A Date is written as its UTC instant in ISO-8601 form, ending in Z.
      return ((Date)value).toInstant().toString();
    }
    return value.toString();
  }

  public BigDecimal asDecimal(Object value, BigDecimal defaultValue)
  {
    if (value instanceof BigDecimal) {
      return (BigDecimal)value;
    }
    // A Boolean gives 1 or 0 and a Date its milliseconds since the epoch.
    if (value instanceof Boolean) {
      return ((Boolean)value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
    }
    if (value instanceof Date) {
      return BigDecimal.valueOf(((Date)value).getTime());
    }
    try {
      // Anything else is parsed from its trimmed text, so " 12.5 " gives 12.5 and "abc" gives the
      // default.
      return value == null ? defaultValue : new BigDecimal(value.toString().trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public long asLong(Object value, long defaultValue)
  {
    BigDecimal d = asDecimal(value, null);
    // longValue drops the fraction and keeps only the low 64 bits, so 12.9 gives 12.
    return d == null ? defaultValue : d.longValue();
  }

  public double asDouble(Object value, double defaultValue)
  {
    BigDecimal d = asDecimal(value, null);
    return d == null ? defaultValue : d.doubleValue();
  }

  public boolean asBoolean(Object value, boolean defaultValue)
  {
    if (value instanceof Boolean) {
      return ((Boolean)value).booleanValue();
    }
    if (value instanceof Number) {
      // Any nonzero number is true, NaN as well, since NaN != 0 holds.
      return ((Number)value).doubleValue() != 0;
    }
    if (value != null) {
      String s = value.toString().trim();
      // Only true or false (in any case), 1 or 0 are read, so "yes" or "2" falls through to the
      // default.
      if (s.equalsIgnoreCase("true") || s.equals("1")) {
        return true;
      }
      if (s.equalsIgnoreCase("false") || s.equals("0")) {
        return false;
      }
    }
    return defaultValue;
  }

  public boolean toBoolean(Object value, boolean defaultValue)
  {
    return asBoolean(value, defaultValue);
  }

  /** The value as the java.sql.Types kind asked for, as ConnectionContext converts it. */
  public Object convert(Object value, int kind, int size, Object format) throws Exception
  {
    return new ConnectionContext().convert(value, kind, size, format);
  }

  /** The value as a point in time; text is read as DateValue.parse reads it. */
  public DateValue asDateValue(Object value, DateValue defaultValue)
  {
    if (value instanceof DateValue) {
      return (DateValue)value;
    }
    if (value instanceof Date) {
      return new DateValue(((Date)value).getTime(), 0);
    }
    try {
      // Text that DateValue.parse rejects with a StorageException gives the default.
      return value == null ? defaultValue : DateValue.parse(value.toString());
    } catch (StorageException e) {
      return defaultValue;
    }
  }

  public DateValue asDate(Object value, DateValue defaultValue)
  {
    return asDateValue(value, defaultValue);
  }
}
