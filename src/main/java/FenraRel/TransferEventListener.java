package FenraRel;

/**
 * Receives the events of a file transfer; onData gets each received piece of the body, with
 * its offset in the body.
 */
interface TransferEventListener
{
  void onFileStart(String fname);

  /**
   * A listener can set accept[0], and the caller sees the change after the call.
   */
  void onVerify(byte[] ekey, String oldcert, String newcert, String status, boolean[] accept);

  void onWarning(int code, String description);

  void onMessage(String status, int type, String message);

  void onError(int code, String description);

  void onProgress(int progress);

  void onStart(int maxprogress, String msg);

  void onEvent(int event_id, String knownmsg, String unknownmsg);

  void onDirectoryEntryFound(String entry, String message);

  /**
   * As with accept, a change to password[0] is visible to the caller.
   */
  void onPrompt(String prompt, boolean[] password);

  void onConnect(String host, String user, String password, String protocol, String message, boolean reconnect);

  void onStop(int aborted);

  void onDetail(String status, int statuscode, String statustype);

  void onData(int tag, long offset, int offset2, byte[] data);
}
