package FenraRel;

/**
 * The header that a row of cells belongs to.
 */
public interface ColumnMeta
{
}
