package FenraRel;

/**
 * Where the storage JSON API serves each table: the path under BASE_URL, with {placeholders}
 * that the statement's parameters fill.
 */
public class RequestPaths
{
  public static final String BASE_URL = "https://storage.googleapis.com/storage/v1";

  public static String[] getPathSegments(String operationName, StatementType type)
  {
    // Names are matched ignoring case.
    String table = operationName.toLowerCase();
    // Any name starting with "bucket" uses "b" for every statement type.
    if (table.startsWith("bucket")) {
      return new String[] { "b" };
    }
    if (table.endsWith("managedfolders")) {
      // SELECT and INSERT address the collection; other types address one folder by {name}.
      return type == StatementType.SELECT || type == StatementType.INSERT
        ? new String[] { "b", "{bucket}", "managedFolders" }
        : new String[] { "b", "{bucket}", "managedFolders", "{name}" };
    }
    // For example, "Objects" with UPDATE gives b/{bucket}/o/{name}.
    return type == StatementType.SELECT
      ? new String[] { "b", "{bucket}", "o" }
      : new String[] { "b", "{bucket}", "o", "{name}" };
  }
}
