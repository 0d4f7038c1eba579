package FenraRel;

/**
 * The transaction a provider's work runs in.
 */
public interface Transaction
{
}
