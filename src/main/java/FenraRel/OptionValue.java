package FenraRel;

/**
 * One option of a query, as ProviderContext.buildOptions gives it.
 */
public interface OptionValue
{
}
