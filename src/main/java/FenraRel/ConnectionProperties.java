package FenraRel;

/**
 * The settings of a credential configuration (StorageObject under another name).
 */
public class ConnectionProperties extends StorageObject {}
