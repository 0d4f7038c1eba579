package FenraRel;

/**
 * One value of a row.
 */
public interface Cell
{
  Object getValue();
}
