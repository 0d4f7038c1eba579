package FenraRel;

/**
 * A query node with its names resolved against the provider's schema.
 */
public interface ResolvedNode
{
}
