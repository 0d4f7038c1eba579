package FenraRel;

/**
 * The catalog of tables a provider serves.
 */
public interface Catalog
{
}
