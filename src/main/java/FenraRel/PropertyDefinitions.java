package FenraRel;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over the property definitions of one product: each row is a property whose columns
 * are name, common flag, settings key, default, choices, description and required flag.
 */
public class PropertyDefinitions
{
  private final List<String[]> rows;
  /**
   * Starts before the first row, so next must be called before get.
   */
  private int position = -1;

  PropertyDefinitions(List<String[]> rows)
  {
    this.rows = rows;
  }

  public boolean next()
  {
    // Each call moves one row, also past the end.
    return ++this.position < this.rows.size();
  }

  public String get(int column)
  {
    String[] row = this.rows.get(this.position);
    // Columns missing from a short row read as "".
    return column < row.length ? row[column] : "";
  }

  /** Whether the property's default applies to every connection of the product. */
  public boolean isCommon()
  {
    // Column 1; any text but "true" in any case means false.
    return "true".equalsIgnoreCase(get(1));
  }

  static PropertyDefinitions read(java.io.InputStream in) throws java.io.IOException
  {
    List<String[]> rows = new ArrayList<String[]>();
    java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(in, "UTF-8"));
    try {
      String line;
      while ((line = reader.readLine()) != null) {
        // Blank lines and lines starting with # are skipped.
        if (line.length() > 0 && !line.startsWith("#")) {
          // The limit -1 keeps trailing empty fields: "a\tb\t" gives three columns.
          rows.add(line.split("\t", -1));
        }
      }
    } finally {
      // Closing the reader closes the stream too, also when reading fails.
      reader.close();
    }
    return new PropertyDefinitions(rows);
  }
}
