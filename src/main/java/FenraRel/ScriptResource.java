package FenraRel;

/**
 * An object a statement keeps while it runs, released when it ends.
 */
public interface ScriptResource
{
  /**
   * May throw any exception.
   */
  void release() throws Exception;
}
