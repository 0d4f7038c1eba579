package FenraRel;

/**
 * The converter of numeric literals: text that holds a number becomes that number (a Long when it
 * is whole, else a BigDecimal) before the kind asked for is applied.
 */
public class NumericContext extends ConnectionContext
{
  @Override
  public Object convert(Object value, int kind, int size, Object format) throws Exception
  {
    if (value instanceof String) {
      java.math.BigDecimal number = parseDecimal((String)value, null);
      if (number != null) {
        // Whole numbers become Long, so "1E3" gives 1000, while "12.50" stays a BigDecimal of
        // scale 2. longValueExact throws when a whole number does not fit in a long.
        value = number.scale() <= 0 ? Long.valueOf(number.longValueExact()) : number;
      }
    }
    return super.convert(value, kind, size, format);
  }
}
