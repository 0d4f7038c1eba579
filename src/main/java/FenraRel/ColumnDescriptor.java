package FenraRel;

/**
 * A column the engine adds to the rows it holds (a row number, an aggregate's value).
 */
public class ColumnDescriptor extends ColumnInfo
{
  public ColumnDescriptor(String name, int type, int size)
  {
    super(name, type, size);
  }
}
