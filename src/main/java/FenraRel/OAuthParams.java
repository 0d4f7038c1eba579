package FenraRel;

import java.util.Hashtable;

/**
 * The state of one sign-in (OAuthSettings under another name), as the GetAccessToken action
 * builds it from its settings.
 */
public class OAuthParams extends OAuthSettings
{
  /** A state from the OAuth settings of a bag (OAuthClientId, CallbackUrl, OAuthAccessTokenUrl, GrantType, ...). */
  public static OAuthParams of(StorageObject settings)
  {
    OAuthParams state = new OAuthParams();
    // Every field is set from the bag, so a new state holds only what the bag gives.
    state.setVersion(settings.get("OAuthVersion"));
    state.setClientId(settings.get("OAuthClientId"));
    state.setClientSecret(settings.get("OAuthClientSecret"));
    state.setRedirectUri(settings.get("CallbackUrl"));
    state.setAuthorizationUrl(settings.get("OAuthAuthorizationUrl"));
    state.setTokenUrl(settings.get("OAuthAccessTokenUrl"));
    state.setGrantType(settings.get("GrantType"));
    state.setAccessToken(settings.get("OAuthAccessToken"));
    state.setAccessTokenSecret(settings.get("OAuthAccessTokenSecret"));
    state.setRefreshToken(settings.get("OAuthRefreshToken"));
    // OAuthVerifier is stored as the authorization code.
    state.setVerifier(settings.get("OAuthVerifier"));
    state.setSuccessMessage(settings.get("SuccessMessage"));
    state.setFailureMessage(settings.get("FailureMessage"));
    return state;
  }

  /** A state from a bag, with extra parameters whose names keep their case. */
  public static OAuthParams ofCaseSensitive(StorageObject settings, Hashtable<String, String> params)
  {
    OAuthParams state = of(settings);
    // The given table replaces the state's own; null gives an empty one.
    state.setParams(params);
    return state;
  }

  /** Takes what the command's inputs give under a procedure's names: Verifier, OAuthRefreshToken. */
  public void loadFrom(ActionCommand command)
  {
    // Only non-empty inputs replace what the settings gave.
    if (!ConfigUtils.isEmpty(command.getInput("Verifier"))) {
      setVerifier(command.getInput("Verifier"));
    }
    if (!ConfigUtils.isEmpty(command.getInput("OAuthRefreshToken"))) {
      setRefreshToken(command.getInput("OAuthRefreshToken"));
    }
  }
}
