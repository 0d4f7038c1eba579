/*
 * Combines an in-process read-write lock with an operating-system lock on a file, so that readers
 * and writers are kept apart both among threads and among processes. Each acquire call takes the
 * in-process lock first, then tries the file lock until a timeout, and releases the in-process
 * lock again if that fails. Readers of one instance share a single shared file lock, counted by
 * readers, while a writer holds an exclusive lock. Any error from setting up the file is kept and
 * thrown by each acquire call, and each successful acquire must be paired with the matching
 * release.
 */
package FenraRel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Provides a process level file lock.
 */
class FileReadWriteLock {

    //#region members
    private static Object monitor = new Object();

    /**
     * Full path of the lock file; stays null if the temp directory path could not be built.
     */
    private String path;
    private RandomAccessFile raFile = null;
    private FileChannel channel = null;
    private FileLock lock = null;
    /**
     * Number of readers of this instance holding the shared file lock; the last one to release
     * frees it.
     */
    private int readers = 0;
    private Lock readLock = null;
    private Lock writeLock = null;
    /**
     * Set by the constructor when the path or file cannot be set up; both acquire calls throw it
     * before locking anything.
     */
    private StorageException error;
    //#endregion

    //#region constructor
    public FileReadWriteLock(String fileName) {
        if (new File(fileName).getParent() == null) {
            // setup the reference file in temp directory if the input fileName does not have a directory.
            try {
                this.path = ConfigUtils.combinePath(ConfigUtils.getSystemProperty("java.io.tmpdir", ""), fileName);
            } catch (Exception e) {
                error = new StorageException("SystemProperty", ConfigUtils.getExceptionMessage(e), e);
            }
        } else {
            this.path = fileName;
        }

        if (this.path != null) {
            try {
                // Opened read-write because an exclusive channel lock needs a writable channel and
                // a shared one a readable channel.
                this.raFile = new RandomAccessFile(path, "rw");
                this.channel = this.raFile.getChannel();
            } catch (Exception ioe) {
                error = new WrappedException(ConfigUtils.getExceptionMessage(ioe));
            }
        }

        // Both locks come from one ReentrantReadWriteLock, so within this instance a writer
        // excludes readers and other writers.
        ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
        this.readLock = rwLock.readLock();
        this.writeLock = rwLock.writeLock();
    }
    //#endregion

    //#region lock functions
    public StorageException getError()
    {
        return this.error;
    }

    public void acquireReadLock(int timeoutInMillisec)
            throws StorageException {
        if (this.error != null) {
            throw this.error;
        }

        // The in-process lock is taken first and released again if the file lock times out.
        this.readLock.lock();
        OverlappingFileLockException error = null;

        long timeoutTime = System.currentTimeMillis() + timeoutInMillisec;
        do {
            // The static monitor serialises channel lock calls across instances in this process;
            // an overlap, or a lock held by another process, is retried every 100 ms.
            synchronized (monitor) {
                try {
                    error = null;
                    if (this.channel != null) {
                        // Shared lock over the whole file, taken by the first reader of this instance.
                        if (this.lock == null) this.lock = this.channel.tryLock(0, Long.MAX_VALUE, true);
                        if (this.lock != null) { this.readers++; break; }
                        error = new OverlappingFileLockException();
                    }
                } catch (OverlappingFileLockException ofle) {
                    error = ofle;
                } catch (IOException ioe) {
                    // An I/O failure ends the attempt at once; the in-process lock is released
                    // first so it is not left held.
                    this.readLock.unlock();
                    throw new WrappedException(ioe);
                }
            }

            // Example: with a 1000 ms timeout and the file locked by another process, about ten
            // tries are made 100 ms apart before the timeout error.
            if (error != null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    ThreadUtils.handleInterrupt(ie);
                }
            }
        } while (System.currentTimeMillis() < timeoutTime);
        // A timeout of zero or less tries once.
        if (error != null) {
            // The in-process read lock is released before the error, so acquire and release stay
            // balanced for the caller.
            this.readLock.unlock();
            throw new StorageException("ProcessReaderWriterLock", "This operation returned because the timeout period expired.");
        }
    }

    public void releaseReadLock()
            throws StorageException {
        // Runs under the monitor so the reader count and lock field change in step with
        // acquireReadLock.
        synchronized (monitor) {
            this.readLock.unlock();
            // The last reader of this instance releases the shared file lock.
            if (this.lock != null && --this.readers == 0) {
                try {
                    this.lock.release();
                } catch (IOException ioe) {
                    throw new WrappedException(ioe);
                }
                this.lock = null;
            }
        }
    }

    public void acquireWriteLock(int timeoutInMillisec)
            throws StorageException {
        if (this.error != null) {
            throw this.error;
        }

        // Taking the in-process write lock first means only one thread of this instance tries the
        // exclusive file lock at a time, and not while a reader of this instance holds its read
        // lock.
        this.writeLock.lock();
        OverlappingFileLockException error = null;

        long timeoutTime = System.currentTimeMillis() + timeoutInMillisec;
        do {
            synchronized (monitor) {
                try {
                    error = null;
                    if (this.channel != null) {
                        // tryLock returns null when another process holds a lock, which is turned
                        // into an overlap error so the loop retries.
                        this.lock = this.channel.tryLock(0, Long.MAX_VALUE, false);
                        if (this.lock != null) break;
                        error = new OverlappingFileLockException();
                    }
                } catch (OverlappingFileLockException ofle) {
                    error = ofle;
                } catch (IOException ioe) {
                    this.writeLock.unlock();
                    throw new WrappedException(ioe);
                }
            }

            if (error != null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    ThreadUtils.handleInterrupt(ie);
                }
            }
        } while (System.currentTimeMillis() < timeoutTime);
        if (error != null) {
            this.writeLock.unlock();
            throw new StorageException("ProcessReaderWriterLock", "This operation returned because the timeout period expired.");
        }
    }

    public void releaseWriteLock()
            throws StorageException {
        synchronized (monitor) {
            // Releases the in-process lock and then the exclusive file lock under the monitor,
            // like releaseReadLock but without a count.
            this.writeLock.unlock();
            if (this.lock != null) {
                try {
                    this.lock.release();
                } catch (IOException ioe) {
                    throw new WrappedException(ioe);
                }
                this.lock = null;
            }
        }
    }
    //#endregion

    //#region finalize
    @Override
    protected void finalize()
            throws Throwable {
        // Closes the channel and the file when the object is collected; closing the channel also
        // frees any file lock still held on it.
        if (this.channel != null) {
            this.channel.close();
        }

        if (this.raFile != null) {
            this.raFile.close();
        }

        super.finalize();
    }
    //#endregion
}
