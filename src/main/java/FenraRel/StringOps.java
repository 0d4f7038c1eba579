package FenraRel;

/**
 * Value helpers, as ConfigUtils has them.
 */
public class StringOps extends ConfigUtils {}
