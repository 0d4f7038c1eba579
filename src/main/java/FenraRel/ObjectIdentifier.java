package FenraRel;

/**
 * An object identifier in dotted form.
 */
public class ObjectIdentifier
{
  /**
   * The arcs joined by dots, held as text.
   */
  public String id;
}
