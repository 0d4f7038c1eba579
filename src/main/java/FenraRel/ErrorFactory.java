package FenraRel;

import java.text.MessageFormat;

/**
 * Makes the driver's errors from message patterns.
 */
public class ErrorFactory
{
  public static StorageException create(String pattern, String... args)
  {
    return new StorageException("Query", MessageFormat.format(pattern.replace("'", "''"), (Object[])args));
  }
}
