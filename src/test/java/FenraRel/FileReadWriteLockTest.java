package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import org.junit.jupiter.api.Test;

class FileReadWriteLockTest
{
  @Test
  void writeLockExcludesOtherLocksOnTheFile() throws Exception
  {
    String name = "FileReadWriteLockTest-" + System.nanoTime() + ".lock";
    File file = new File(System.getProperty("java.io.tmpdir"), name);
    file.deleteOnExit();
    FileReadWriteLock first = new FileReadWriteLock(name);
    FileReadWriteLock second = new FileReadWriteLock(name);
    assertTrue(file.exists());

    first.acquireWriteLock(1000);
    assertThrows(StorageException.class, () -> second.acquireReadLock(300));
    first.releaseWriteLock();
    second.acquireReadLock(1000);
    second.releaseReadLock();

    FileReadWriteLock broken = new FileReadWriteLock(new File(file, "sub/x.lock").getPath());
    assertSame(broken.getError(), assertThrows(StorageException.class, () -> broken.acquireWriteLock(100)));
  }
}
