package FenraRel;

/**
 * OpenPGP hash algorithm ids (RFC 9580 section 9.5).
 */
class Algorithms
{
  /**
   * 8 is the id OpenPGP assigns to SHA2-256.
   */
  public static final int SHA256 = 8;
}
