package FenraRel;

/**
 * A function that a client registers by name and then calls in SQL.
 */
public interface FunctionInvoker
{
  String getName();

  /**
   * target is the calling statement; args holds the evaluated arguments in order.
   */
  Object call(Object target, Object[] args) throws Exception;
}
