package FenraRel;

/**
 * A node of a planned query's result.
 */
public interface ResultNode
{
}
