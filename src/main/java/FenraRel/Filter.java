package FenraRel;

/**
 * A condition of a statement as the pushdown steps carry it.
 */
public class Filter {}
