package FenraRel;

/**
 * Base of the modes; a mode adds its behaviour in a subclass.
 */
public abstract class ModeBase
{
}
