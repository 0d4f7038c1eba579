package FenraRel;

/**
 * A credential configuration (ConnectionConfig under another name).
 */
public class CredentialConfig extends ConnectionConfig {}
