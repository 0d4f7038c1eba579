package FenraRel;

/**
 * Receives the engine's trace lines.
 */
public interface Tracer
{
  /**
   * Each call carries one trace line.
   */
  void trace(String message);
}
