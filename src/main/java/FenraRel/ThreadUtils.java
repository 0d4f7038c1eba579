package FenraRel;

/**
 * A scope around a call into the driver: while it is open the calling thread's context class
 * loader is the driver's, so lookups by class name find the driver's classes.
 */
public class ThreadUtils
{
  private final Thread thread;
  private final ClassLoader previous;

  private ThreadUtils()
  {
    this.thread = Thread.currentThread();
    this.previous = this.thread.getContextClassLoader();
    // This class's loader is current until close restores the previous one.
    this.thread.setContextClassLoader(ThreadUtils.class.getClassLoader());
  }

  public static ThreadUtils openScope()
  {
    return new ThreadUtils();
  }

  public void close()
  {
    // The loader is restored on the thread that opened the scope, even when close is called from
    // another.
    this.thread.setContextClassLoader(this.previous);
  }

  /** An interrupted wait goes on; the thread's interrupt status is set again for its caller. */
  public static void handleInterrupt(InterruptedException e)
  {
    Thread.currentThread().interrupt();
  }
}
