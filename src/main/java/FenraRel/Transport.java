package FenraRel;

/**
 * The link a session's frames travel over.
 */
public interface Transport
{
}
