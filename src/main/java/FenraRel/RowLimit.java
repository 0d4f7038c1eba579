package FenraRel;

/**
 * A row limit or offset as the pushdown steps carry it.
 */
public class RowLimit {}
