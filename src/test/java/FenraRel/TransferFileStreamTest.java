/*
 * Covers three stream types. TransferFileStream writes a file, reads it back and refuses a second
 * open. SwitchingInputStream inflates raw deflate data and wraps a failing close. FileSource does
 * positioned writes and reads on a file and lists a directory. All files go into JUnit's per-test
 * temporary directory.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.Deflater;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransferFileStreamTest
{
  @TempDir
  Path dir;

  @Test
  void writesThenReadsAndRefusesOverwrite() throws Exception
  {
    TransferFileStream out = new TransferFileStream(0);
    out.localFileName = "part.bin";
    // The output file is named by localFileName inside the given directory, which is where the
    // reader below opens part.bin.
    out.openOutput(dir.toString(), null, false);
    out.write("hello".getBytes());
    out.close(false);

    TransferFileStream in = new TransferFileStream(0);
    // The input stream and closeInput are assigned directly rather than opened by
    // TransferFileStream.
    in.input = new FileInputStream(dir.resolve("part.bin").toFile());
    in.closeInput = true;
    byte[] buf = new byte[16];
    assertEquals(5, in.read(buf));
    assertEquals(-1, in.read(buf));
    // getLength gives the 5 bytes that passed through read.
    assertEquals(5, in.getLength());
    in.close(false);

    // part.bin now exists, so opening the same output again fails with code 613.
    TransferException e = assertThrows(TransferException.class, () -> out.openOutput(dir.toString(), null, false));
    assertEquals(613, e.getCode());
  }

  @Test
  void switchingStreamInflatesAndWrapsCloseFailure() throws Exception
  {
    // true selects raw deflate with no zlib header; n is the actual compressed length within the
    // 64-byte buffer.
    Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    deflater.setInput("hello".getBytes());
    deflater.finish();
    byte[] packed = new byte[64];
    int n = deflater.deflate(packed);
    InputStream source = new ByteArrayInputStream(packed, 0, n);
    assertArrayEquals("hello".getBytes(), new SwitchingInputStream(source, 8, false).readAllBytes());

    InputStream failing = new ByteArrayInputStream(new byte[0]) {
      @Override
      public void close() throws IOException
      {
        throw new IOException("gone");
      }
    };
    // The IOException thrown by close must come out as a StreamException.
    assertThrows(StreamException.class, () -> new SwitchingInputStream(failing, 0, true).close());
  }

  @Test
  void fileSourceWritesReadsListsAndRefusesDeepOpen() throws Exception
  {
    // The hidden file exists before the listing, yet nextEntry must report only a.txt and then
    // false.
    Files.writeString(dir.resolve(".hidden"), "x");
    FileSource f = new FileSource(dir.resolve("a.txt").toString(), false);
    f.setDirectory(f.getPath());
    assertEquals(0, f.openOrList(0, 2 | 8, null, 0));
    // The write starts at offset 2, and reading 5 bytes from that same offset gives them back.
    f.writeAt("world".getBytes(), 2);
    byte[] b = new byte[5];
    assertEquals(5, f.readAt(b, 2));
    assertEquals("world", new String(b));
    f.close();
    // After close, an open with last argument 5 must throw EngineException.
    assertThrows(EngineException.class, () -> f.openOrList(0, 1, null, 5));

    FileSource d = new FileSource(dir.toString(), true);
    d.setDirectory(dir.toString());
    assertEquals(0, d.openOrList(0, 1, null, 0));
    String[] name = new String[1];
    assertTrue(d.nextEntry(name, null, true));
    assertEquals("a.txt", name[0]);
    assertFalse(d.nextEntry(name, null, true));
  }
}
