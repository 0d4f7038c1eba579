package FenraRel;

/**
 * The state of one sign-in (OAuthSettings under another name).
 */
public class AuthorizationRequest extends OAuthSettings
{
  /** A state with the client of the context. */
  public static AuthorizationRequest from(RequestContext context)
  {
    // Each call builds a new state, so no two sign-ins share one.
    AuthorizationRequest request = new AuthorizationRequest();
    request.load(context);
    return request;
  }
}
