package FenraRel;

/**
 * A function whose value is true or false.
 */
public interface BooleanFunction
{
}
