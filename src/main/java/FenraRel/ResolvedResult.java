package FenraRel;

/**
 * What a TokenResolver produces for a result request.
 */
public interface ResolvedResult
{
}
