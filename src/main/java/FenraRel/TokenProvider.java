package FenraRel;

/**
 * Something that gets tokens for a sign-in, and lets go of what it holds afterwards.
 */
public interface TokenProvider
{
  /**
   * This is called once the sign-in is done.
   */
  void release(AuthConnection connection) throws StorageException;

  String getScheme();
}
