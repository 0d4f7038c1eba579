package FenraRel;

/**
 * A runtime service a ProviderContext gives a provider: its logger, metrics or cache.
 */
public interface Service
{
}
