package FenraRel;

/**
 * What an HttpRequest is executed for: the method it is sent with, and what is done with the
 * answer.
 */
public interface Executable
{
  String getMethod();

  /**
   * May raise StorageException to fail the request after its answer has arrived.
   */
  void complete(HttpRequest request, byte[] answer) throws StorageException;
}
