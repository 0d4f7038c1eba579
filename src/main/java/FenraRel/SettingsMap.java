package FenraRel;

/**
 * The settings or properties a ProviderContext gives a provider.
 */
public interface SettingsMap
{
}
