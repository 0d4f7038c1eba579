package FenraRel;

/**
 * One unit of a session's protocol, held in the session's frame queue until it is sent.
 */
public class Frame
{
}
