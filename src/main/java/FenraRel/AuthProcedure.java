package FenraRel;

/**
 * A way to sign in: it gets a token for a context and publishes it as the context's params.
 */
public interface AuthProcedure
{
  String getName();

  /**
   * Failures are thrown as StorageException; on success the token is in the context's params.
   */
  void authenticate(AuthContext context) throws StorageException;
}
