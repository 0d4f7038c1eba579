package FenraRel;

/**
 * An algorithm named by its object identifier.
 */
public class AlgorithmIdentifier
{
  /**
   * Starts as an empty identifier rather than null.
   */
  public ObjectIdentifier algorithm = new ObjectIdentifier();
}
