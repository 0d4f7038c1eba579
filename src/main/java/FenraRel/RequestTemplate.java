package FenraRel;

/**
 * The template a HandlerFactory creates a request handler for.
 */
interface RequestTemplate
{
}
