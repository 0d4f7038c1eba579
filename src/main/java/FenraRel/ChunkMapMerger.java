package FenraRel;

/**
 * Merges the chunk maps of two WHERE conditions by value propagation. This engine does not
 * propagate values: there is no merged map (null), and the conditions keep their plainly combined
 * text.
 */
public class ChunkMapMerger
{
  /**
   * Inputs are never read, and both merges return null, so callers must accept null.
   */
  public static ChunkMap intersect(ChunkMap a, ChunkMap b, OptimizationMode mode, Config options)
  {
    return null;
  }

  public static ChunkMap union(ChunkMap a, ChunkMap b, OptimizationMode mode, Config options)
  {
    return null;
  }
}
