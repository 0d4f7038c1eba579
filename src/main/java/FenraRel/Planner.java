package FenraRel;

/**
 * Plans how a provider runs a query.
 */
public interface Planner
{
}
