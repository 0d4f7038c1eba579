package FenraRel;

/**
 * How a WHERE condition's chunks are rewritten.
 */
public enum OptimizationMode
{
  /**
   * The only mode, so every rewrite uses value propagation.
   */
  ValuePropagation
}
