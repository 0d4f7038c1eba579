package FenraRel;

/**
 * Where in its statement a query element stands.
 */
public interface ElementLocation
{
}
