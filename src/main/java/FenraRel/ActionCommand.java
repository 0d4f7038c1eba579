package FenraRel;

/**
 * The context of a sign-in step (RequestContext under another name).
 */
public class ActionCommand extends RequestContext { public ActionCommand(TaskContext connection, TaskOutput output) { super(connection, output); } }
