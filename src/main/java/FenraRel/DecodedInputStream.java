package FenraRel;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Reads its source decoded: raw deflate data (no zlib header), as in a deflated zip entry.
 */
class DecodedInputStream extends InflaterInputStream
{
  DecodedInputStream(InputStream source)
  {
    // true means nowrap: no zlib header or checksum is expected.
    super(source, new Inflater(true));
  }
}
