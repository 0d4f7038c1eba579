package FenraRel;

/**
 * ConfigUtils under another name.
 */
public class Utils extends ConfigUtils {}
