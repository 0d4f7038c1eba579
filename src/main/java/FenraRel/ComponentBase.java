package FenraRel;

/**
 * Base of the security components: the object they lock on.
 */
public class ComponentBase
{
  protected static final byte[] EMPTY_BYTES = new byte[0];
  protected final Object lock;

  public ComponentBase(Object lock)
  {
    // Kept as given; components built with the same object share one lock.
    this.lock = lock;
  }
}
