package FenraRel;

/**
 * Told when the rows a reader reads are changed.
 */
public interface DataChangedListener
{
}
