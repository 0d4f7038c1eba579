package FenraRel;

/** Coded error of a cloud storage request; see TransferException. */
public class CloudStorageException extends TransferException
{
  public CloudStorageException(int code, String message)
  {
    // Code and message pass unchanged to TransferException.
    super(code, message);
  }
}
