package FenraRel;

/**
 * Base of the local endpoints of a file transfer.
 */
class TransferStreamBase
{
  TransferStreamBase()
  {
  }

  /**
   * Narrows a byte count to an int, holding counts past Integer.MAX_VALUE at that value.
   */
  int toIntLength(long length)
  {
    // Example: 5,000,000,000 gives 2,147,483,647; counts that fit pass unchanged.
    return length > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) length;
  }
}
