package FenraRel;

/**
 * The connection as the Azure sign-in names it (TaskContext under another name).
 */
public interface ConnectionInfo extends TaskContext {}
