package FenraRel;

import java.io.InputStream;

/**
 * The products the driver serves, by URL prefix, and their property definitions. Entry 0 is the
 * plain driver, whose definitions ship as the resource jdbc.tsv beside this class; a product
 * prefix of its own would follow it.
 */
public class ProductRegistry
{
  /**
   * Index 0 is the plain driver.
   */
  public static final String[] prefixes = { "jdbc" };

  /** A fresh cursor over the product's definitions, or null for an unknown product. */
  public static PropertyDefinitions getDefinitions(String prefix)
  {
    // The name is relative, so it is looked up in this class's package, lower-cased: "JDBC" finds
    // jdbc.tsv.
    InputStream in = ProductRegistry.class.getResourceAsStream(prefix.toLowerCase() + ".tsv");
    if (in == null) {
      return null;
    }
    try {
      return PropertyDefinitions.read(in);
    } catch (java.io.IOException e) {
      // A resource that cannot be read counts as an unknown product.
      return null;
    }
  }
}
