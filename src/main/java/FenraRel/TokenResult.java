package FenraRel;

/**
 * The state of one sign-in (OAuthSettings under another name).
 */
public class TokenResult extends OAuthSettings
{
  /** A state with the client and issuer of the context. */
  public static TokenResult create(AuthContext context)
  {
    TokenResult result = new TokenResult();
    // Each call builds a new state, so no state is shared between sign-ins.
    result.load(context);
    return result;
  }
}
