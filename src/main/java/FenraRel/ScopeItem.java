package FenraRel;

/**
 * A named entry of a ScopeStack level.
 */
public interface ScopeItem
{
  String getName();
}
