package FenraRel;

/**
 * Builds an ErrorInfo (ErrorInfo.Builder under another name).
 */
public class ErrorBuilder extends ErrorInfo.Builder {}
