package FenraRel;

/**
 * Base of the script formatters.
 */
public abstract class BaseFormatter
{
}
