package FenraRel;

/**
 * Runs requests made from a RequestTemplate; HandlerFactory creates it.
 */
interface RequestHandler
{
}
