package FenraRel;

/**
 * The code of an error message.
 */
public interface ErrorCode
{
}
