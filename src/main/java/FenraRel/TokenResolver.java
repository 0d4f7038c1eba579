/*
 * Contract that resolves a ResultRequest to a ResolvedResult and may throw any exception.
 */
package FenraRel;

public interface TokenResolver {

  ResolvedResult resolve(ResultRequest request) throws Exception;
}
