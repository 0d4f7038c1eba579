package FenraRel;

/**
 * The OAuth settings helpers (OAuthParamUtils under another name).
 */
public class OAuthConnectionHelper extends OAuthParamUtils {}
