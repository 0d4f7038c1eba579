/*
 * Resolves a column's size, precision and scale from optional text. Missing precision takes the
 * default for its java.sql.Types kind, missing scale is 0, and missing size is the resolved
 * precision.
 */
package FenraRel;

import java.sql.Types;

/**
 * The size, precision and scale of a type: those given, else the type's defaults.
 */
public class TypeResolver
{
  public static int[] resolve(Config typeSystem, int type, String size, String precision, String scale, boolean nullable)
  {
    int resolvedPrecision = precision == null ? defaultPrecision(type) : Integer.parseInt(precision);
    int resolvedScale = scale == null ? 0 : Integer.parseInt(scale);
    // For example, INTEGER with nothing given resolves to {10, 10, 0}, while text that is not a
    // number throws NumberFormatException.
    int resolvedSize = size == null ? resolvedPrecision : Integer.parseInt(size);
    return new int[] { resolvedSize, resolvedPrecision, resolvedScale };
  }

  private static int defaultPrecision(int type)
  {
    switch (type) {
      case Types.BIGINT: return 19;
      case Types.INTEGER: return 10;
      case Types.DOUBLE: return 15;
      case Types.DECIMAL: case Types.NUMERIC: return 38;
      case Types.BOOLEAN: case Types.BIT: return 1;
      case Types.TIMESTAMP: return 23;
      default: return 2000;
    }
  }
}
