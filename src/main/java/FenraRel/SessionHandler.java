package FenraRel;

/**
 * Receives the events of a session.
 */
public interface SessionHandler
{
}
