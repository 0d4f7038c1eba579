package FenraRel;

/**
 * A session on a database, opened by a ConnectionFactory.
 */
public interface DataSession
{
}
