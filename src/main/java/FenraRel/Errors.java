package FenraRel;

/**
 * Makes the driver's errors (ErrorFactory under another name).
 */
public class Errors extends ErrorFactory {}
