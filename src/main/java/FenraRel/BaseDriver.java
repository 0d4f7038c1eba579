package FenraRel;

import java.sql.SQLException;
import java.util.HashSet;

/**
 * What every product driver shares: the check of connection property names.
 */
public abstract class BaseDriver
{
  /** An unknown property name is refused, naming it. */
  protected static void validatePropertyName(HashSet<String> names, String name) throws SQLException
  {
    // The match is case-sensitive, so the set must hold every spelling of a name that is accepted.
    if (!names.contains(name)) {
      throw DriverUtils.newSQLException("The connection property '" + name + "' is not valid for this driver.");
    }
  }
}
