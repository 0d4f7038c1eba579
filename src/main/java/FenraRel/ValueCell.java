package FenraRel;

/**
 * A cell holding a plain value with its java.sql.Types kind.
 */
public class ValueCell implements Cell
{
  private final Object value;
  private final int type;
  private final boolean readOnly;

  /**
   * The value is kept as given; getType reports the kind stated here, not one taken from the
   * value.
   */
  public ValueCell(Object value, int type, boolean readOnly)
  {
    this.value = value;
    this.type = type;
    this.readOnly = readOnly;
  }

  public Object getValue() { return this.value; }
  public int getType() { return this.type; }
  public boolean isReadOnly() { return this.readOnly; }
}
