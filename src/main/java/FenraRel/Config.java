package FenraRel;

/**
 * The connection settings as the value converters see them.
 */
public interface Config extends TaskContext, ContextBase
{
}
