package FenraRel;

/**
 * The context of a sign-in step (RequestContext under another name).
 */
public class AuthContext extends AuthConnection { public AuthContext(TaskContext connection, TaskOutput output) { super(connection, output); } }
