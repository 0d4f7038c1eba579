package FenraRel;

/**
 * The body of a request to the service.
 */
public interface RequestBody
{
}
