package FenraRel;

/**
 * The driver's error as the OAuth URL code declares it: a StorageException, carrying the one it
 * was raised for.
 */
public class ServiceException extends StorageException
{
  public ServiceException(StorageException cause)
  {
    // Keeps the wrapped error's source and message, so it reports as that error.
    super(cause.getSource(), cause.getMessage(), cause);
  }
}
