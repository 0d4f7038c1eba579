package FenraRel;

/**
 * The context of a sign-in step (RequestContext under another name).
 */
public class AuthConnection extends RequestContext { public AuthConnection(TaskContext connection, TaskOutput output) { super(connection, output); } }
