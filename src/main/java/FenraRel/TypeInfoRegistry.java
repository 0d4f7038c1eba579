package FenraRel;

/**
 * The types a provider's values may have, as its ProviderContext knows them.
 */
public interface TypeInfoRegistry
{
}
