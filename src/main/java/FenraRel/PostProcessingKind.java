package FenraRel;

/**
 * Work left for the client after the service answered.
 */
public enum PostProcessingKind
{
  FILTER, SORT
}
