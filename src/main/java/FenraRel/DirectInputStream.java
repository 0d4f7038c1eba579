package FenraRel;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Reads the bytes of its source as they are (a stored entry, compression method 0).
 */
class DirectInputStream extends FilterInputStream
{
  /**
   * Adds nothing to FilterInputStream; every read passes straight to the source.
   */
  DirectInputStream(InputStream source)
  {
    super(source);
  }
}
