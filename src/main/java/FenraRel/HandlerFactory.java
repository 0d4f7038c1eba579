package FenraRel;

/**
 * HandlerFactory.
 */
interface HandlerFactory {
    /**
     * Creates a request execution handler.
     */
    RequestHandler createHandler(RequestTemplate requestTemplate) throws Exception;
}
