package FenraRel;

/**
 * Comparison helpers, as ConfigUtils has them.
 */
public class CompareUtils extends ConfigUtils
{
}
