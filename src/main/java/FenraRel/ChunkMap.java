package FenraRel;

import java.util.LinkedHashMap;

/**
 * The chunks of a WHERE condition by their keys, all of which hold (AND), as value propagation
 * keeps them. This engine does not propagate values: a map negated is not kept as chunks (null),
 * and the condition keeps its plain NOT (...) text.
 */
public class ChunkMap extends LinkedHashMap<Object, FilterChunk>
{
  public enum Operator { AND, OR }

  public ChunkMap(Object key, FilterChunk chunk, StatementContext context)
  {
    // The context is not used; the map starts with this one chunk.
    put(key, chunk);
  }

  public Operator getOperator()
  {
    return Operator.AND;
  }

  public ChunkMap negate(OptimizationMode mode, Config options)
  {
    // Always null, so callers must cope with having no negated map.
    return null;
  }
}
