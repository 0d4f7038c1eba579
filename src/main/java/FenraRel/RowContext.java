package FenraRel;

/**
 * The EvalContext as the evaluators see it: how they convert values.
 */
public interface RowContext
{
  /**
   * The converter evaluators use to turn values into the types they need.
   */
  TypeConverter getTypeConverter();
}
