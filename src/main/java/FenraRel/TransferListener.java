package FenraRel;

/**
 * Told of the progress of a transfer: the position reached in the answer and its response
 * code; setting suspend[0] asks the transfer to pause.
 */
interface TransferListener
{
  /**
   * suspend is an array so the listener can write its answer back in place.
   */
  void onTransfer(int receivePos, int responseCode, boolean[] suspend);
}
