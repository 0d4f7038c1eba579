package FenraRel;

/**
 * The key of a typed setting read through a ProviderContext.
 */
public interface SettingKey
{
}
