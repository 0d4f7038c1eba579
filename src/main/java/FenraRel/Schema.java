package FenraRel;

/**
 * The schema a provider's tables belong to.
 */
public interface Schema
{
}
