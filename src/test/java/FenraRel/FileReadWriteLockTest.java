/*
 * Checks that FileReadWriteLock keeps other holders off the same lock file, both between instances
 * in one JVM and against a second JVM started from this class's main. A timed-out acquire must
 * throw StorageException and leave nothing held. assertTimeoutPreemptively runs its body on
 * another thread, which is how the tests put a second thread onto the same instance.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class FileReadWriteLockTest
{
  /** The other process of a test: holds the write lock of the file named by args[0] until it is stopped. */
  public static void main(String[] args) throws Exception
  {
    // "locked" is printed only after the acquire, so the parent can wait for the hold by reading
    // one line; the sleep keeps the hold until the process is destroyed.
    new FileReadWriteLock(args[0]).acquireWriteLock(1000);
    System.out.println("locked");
    Thread.sleep(60000);
  }

  @Test
  void writeLockExcludesOtherLocksOnTheFile() throws Exception
  {
    // nanoTime keeps the name unique per run; the exists check shows that a bare name is placed in
    // the temp directory.
    String name = "FileReadWriteLockTest-" + System.nanoTime() + ".lock";
    File file = new File(System.getProperty("java.io.tmpdir"), name);
    file.deleteOnExit();
    FileReadWriteLock first = new FileReadWriteLock(name);
    FileReadWriteLock second = new FileReadWriteLock(name);
    assertTrue(file.exists());

    first.acquireWriteLock(1000);
    assertThrows(StorageException.class, () -> second.acquireWriteLock(300));
    assertThrows(StorageException.class, () -> second.acquireReadLock(300));
    first.releaseWriteLock();
    // A timed-out acquire leaves nothing held, so another thread gets the lock.
    assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
      second.acquireReadLock(1000);
      second.releaseReadLock();
    });

    // Two threads read under one instance at once; the last to leave releases the file.
    first.acquireReadLock(1000);
    assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
      // This runs on another thread while the main thread holds a read lock on the same instance,
      // and it must still succeed within 300 ms.
      first.acquireReadLock(300);
      first.releaseReadLock();
    });
    assertThrows(StorageException.class, () -> second.acquireWriteLock(300));
    // Only after this last read hold of first is gone can second take the write lock.
    first.releaseReadLock();
    second.acquireWriteLock(1000);
    second.releaseWriteLock();

    // The path lies beneath a regular file, so it cannot be created; acquire must rethrow the very
    // exception that getError returns.
    FileReadWriteLock broken = new FileReadWriteLock(new File(file, "sub/x.lock").getPath());
    assertSame(broken.getError(), assertThrows(StorageException.class, () -> broken.acquireWriteLock(100)));
  }

  @Test
  void aLockHeldByAnotherProcessTimesOut() throws Exception
  {
    File file = File.createTempFile("FileReadWriteLockTest", ".lock");
    file.deleteOnExit();
    // Starts the same Java executable with the same class path, running main above. Stderr is
    // merged, so a startup failure shows up as the first line in the assertion.
    Process other = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"),
      FileReadWriteLockTest.class.getName(), file.getPath()).redirectErrorStream(true).start();
    try {
      assertEquals("locked", new BufferedReader(new InputStreamReader(other.getInputStream())).readLine());
      FileReadWriteLock lock = new FileReadWriteLock(file.getPath());
      assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(StorageException.class, () -> lock.acquireReadLock(300)));
    } finally {
      // Without destroy the child would keep sleeping for its full minute.
      other.destroy();
    }
  }
}
