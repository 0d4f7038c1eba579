/*
 * Abstracts one file system behind a fixed set of calls: path conversion, modification times, read
 * and write streams, directory listings, and existence and parent lookups. Several calls name a
 * file by a directory plus a file name. Input and output failures surface as IOException, while
 * listing and the lookups may also raise StorageException.
 */
package FenraRel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Access to the files of one kind of file system: paths, reading, writing and listing.
 */
interface FileSystemAccess
{
  String toPath(String path) throws IOException;

  long getLastModified(String fileName) throws IOException;

  InputStream openRead(String directory, String fileName, boolean allTypes) throws IOException;

  OutputStream openWrite(String directory, String fileName, boolean createDirectories) throws IOException;

  DirectoryEntry[] listDirectory(String directory, String match, String expr) throws IOException, StorageException;

  boolean fileExists(String directory, String fileName) throws IOException, StorageException;

  String getFileOrDirectory(String directory, String fileName) throws IOException, StorageException;

  String getParentDirectory(String directory) throws IOException, StorageException;
}
