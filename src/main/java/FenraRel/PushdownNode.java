package FenraRel;

/**
 * A node of a plan that a pushdown step built.
 */
public class PushdownNode {}
