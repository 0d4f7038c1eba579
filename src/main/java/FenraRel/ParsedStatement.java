package FenraRel;

/**
 * The statement an expression, function or operator node was parsed in (SqlStatement).
 */
public interface ParsedStatement {}
