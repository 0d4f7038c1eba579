package FenraRel;

/**
 * The owner (schema) and name of what a query reads.
 */
public class TargetInfo
{
  private final String owner;
  private final String name;

  /**
   * Both values are kept as given, and null is accepted.
   */
  public TargetInfo(String owner, String name)
  {
    this.owner = owner;
    this.name = name;
  }

  public String getOwner() { return this.owner; }
  public String getName() { return this.name; }
}
