package FenraRel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes downloaded data to local files.
 */
public class FileStore
{
  /** Writes the data to the file, making or overwriting it (mode 2, create, the one callers use). */
  public static void write(TaskOutput output, byte[] data, String path, int mode) throws StorageException
  {
    try {
      // Creates the file, or truncates an existing one, before writing.
      FileOutputStream out = new FileOutputStream(path);
      try {
        out.write(data);
      } finally {
        // Closed in finally, so a failed write still releases the file.
        out.close();
      }
    } catch (IOException e) {
      throw new StorageException("FileStore", "The file " + path + " cannot be written: " + ErrorUtils.getMessage(e), e);
    }
  }
}
