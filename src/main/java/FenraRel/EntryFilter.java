package FenraRel;

import java.io.File;

/**
 * Decides which entries of a listed directory are taken.
 */
public interface EntryFilter
{
  /**
   * FileEntryUtils compares this answer against its match flag, so false can also mean taken.
   */
  boolean accept(File entry, int depth);
}
