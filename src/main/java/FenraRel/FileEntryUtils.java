package FenraRel;

import java.io.File;

/**
 * Tests on the entries of a listed directory.
 */
class FileEntryUtils
{
  /**
   * An entry is taken when there is no filter, or when the filter's answer equals match.
   */
  static boolean acceptEntry(File entry, EntryFilter filter, int depth, boolean match)
  {
    // With match false, the entries the filter rejects are the ones taken.
    return filter == null || filter.accept(entry, depth) == match;
  }

  /**
   * Hidden entries are the ones a listing leaves out.
   */
  static boolean isSkippedEntry(File entry)
  {
    // File.isHidden follows the platform's rules, such as a leading dot or a hidden attribute.
    return entry.isHidden();
  }
}
