package FenraRel;

/**
 * Builds an ErrorInfo (ErrorInfo.Builder under another name).
 */
public class MessageBuilder extends ErrorInfo.Builder {}
