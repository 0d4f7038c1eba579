package FenraRel;

/**
 * Writes the parts of a statement back as SQL text, for the log.
 */
public class SqlFormatter
{
  private static final SqlFormatter instance = new SqlFormatter();

  public static SqlFormatter getInstance()
  {
    return instance;
  }

  public String format(Object part)
  {
    // String.valueOf gives "null" for null.
    return String.valueOf(part);
  }
}
