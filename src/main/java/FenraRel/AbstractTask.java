package FenraRel;

/**
 * The base of the operations, as BaseTask.
 */
public abstract class AbstractTask extends BaseTask
{
}
