/*
 * Package-private exception that passes an error code and message, with an optional cause, to
 * ErrorCodeException.
 */
package FenraRel;

/*package*/ class DriverException extends ErrorCodeException
{
  /*package*/ DriverException(int code, String message)
  {
    super(code, message);
  }

  /*package*/ DriverException(Throwable cause, int code, String message)
  {
    super(cause, code, message);
  }
}
