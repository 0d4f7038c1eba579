package FenraRel;

/**
 * The area an error belongs to; its name is the source of the driver's error.
 */
public class ErrorCategory
{
  public static final ErrorCategory OAUTH = new ErrorCategory("OAuth");

  private final String name;

  /**
   * Protected, so only subclasses and this package can make categories.
   */
  protected ErrorCategory(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return this.name;
  }
}
