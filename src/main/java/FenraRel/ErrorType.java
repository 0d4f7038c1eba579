package FenraRel;

/**
 * The area of an error (ErrorCategory under another name).
 */
public class ErrorType extends ErrorCategory { private ErrorType() { super(null); } }
