package FenraRel;

/**
 * Error in reading, writing or decrypting an OpenPGP packet.
 */
class PacketException extends CodedException
{
  public PacketException(int code, String message)
  {
    super(code, message);
  }

  /**
   * Keeps the underlying exception as cause next to the code and message.
   */
  public PacketException(Exception cause, int code, String message)
  {
    super(cause, code, message);
  }
}
