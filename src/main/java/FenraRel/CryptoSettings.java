package FenraRel;

/**
 * The driver's cryptographic preferences.
 */
public class CryptoSettings
{
  /** No setting of this driver prefers SHA-1, so certificates it makes are signed with SHA-256. */
  public static boolean preferSha1()
  {
    // A constant, so every caller that branches on it takes the SHA-256 path.
    return false;
  }
}
