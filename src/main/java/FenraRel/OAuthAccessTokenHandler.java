/*
 * Handles a get-access-token action. It merges connection and OAuth settings into the action,
 * validates enumerated attributes and fills in defaults, then builds OAuth state from the action,
 * the command inputs and the merged parameters. It requests the token through OAuthClient: version
 * 1 uses requestTokenV1, and version 2 passes mode 1 only for APP auth mode with a non-client
 * grant and mode 0 otherwise. Afterward it copies the token, the secret and selected response
 * parameters to the command outputs and completes the command.
 */
package FenraRel;

import java.util.Enumeration;

public class OAuthAccessTokenHandler implements ActionHandler {
	public OAuthAccessTokenHandler() {
	}

	@Override
	public String getName() {
		return "";
	}

	/**
	 * Gets the OAuth access token.
	 * 
	 * @param objCmd
	 *            The command holding the action's definition, inputs and outputs
	 * @throws StorageException
	 */
	@Override
	public void execute(ActionCommand objCmd) throws StorageException {

		StorageObject actionObj = objCmd.getAction();
		// Merging comes before every check below, so validation sees connection values as well as
		// the action's own.
		ConfigUtils.mergeSettings(objCmd.getConnection(), actionObj, false);
		OAuthConnectionHelper.copyConnectionOAuthSettings(objCmd, actionObj);

		// Validate authorization version
		if (!ConfigUtils.isEmpty(actionObj.getAttribute("OAuthVersion")) &&
				!ConfigUtils.matches(actionObj.getAttribute("OAuthVersion"), "1.0") && !ConfigUtils.matches(actionObj.getAttribute("OAuthVersion"), "2.0")) {
			// An empty OAuthVersion is allowed; any other value must match 1.0 or 2.0.
			throw new WrappedException("OAuthVersion should be set to one of these values: 1.0,2.0");
		}

		if (ConfigUtils.isEmpty(actionObj.getAttribute("SignMethod")))
			actionObj.setAttribute("SignMethod", "HMAC-SHA1");
		else {
			// Accepts HMAC-SHA1, HMAC-SHA256, RSA-SHA1 or PLAINTEXT; an empty value was already
			// given HMAC-SHA1 above.
			if (!ConfigUtils.isEmpty(actionObj.getAttribute("SignMethod")) &&
					!ConfigUtils.matches(actionObj.getAttribute("SignMethod"), "HMAC-SHA1") &&
					!ConfigUtils.matches(actionObj.getAttribute("SignMethod"), "HMAC-SHA256") && !ConfigUtils.matches(actionObj.getAttribute("SignMethod"), "RSA-SHA1") &&
					!ConfigUtils.matches(actionObj.getAttribute("SignMethod"), "PLAINTEXT")) {
				throw new WrappedException("SignMethod should be set to one of these values: HMAC-SHA1,PLAINTEXT");
			}
		}

		// An empty GrantType passes; any other value must be one of the five listed.
		if (!ConfigUtils.isEmpty(actionObj.getAttribute("GrantType")) &&
				!ConfigUtils.matches(actionObj.getAttribute("GrantType"), "CODE") && !ConfigUtils.matches(actionObj.getAttribute("GrantType"), "PASSWORD") &&
				!ConfigUtils.matches(actionObj.getAttribute("GrantType"), "CLIENT") && !ConfigUtils.matches(actionObj.getAttribute("GrantType"), "REFRESH") &&
				!ConfigUtils.matches(actionObj.getAttribute("GrantType"), "SAML_1")) {
			throw new WrappedException(
					"GrantType should be set to one of these values: CODE,PASSWORD,CLIENT,REFRESH, SAML_1");
		}

		if (ConfigUtils.isEmpty(actionObj.getAttribute("timeout")))
			actionObj.setAttribute("timeout", "60");

		// Each proxy and firewall setting below follows the same rule: an empty value gets a
		// default, and a non-empty one must match the listed choices.
		if (ConfigUtils.isEmpty(actionObj.getAttribute("proxy_auto")))
			actionObj.setAttribute("proxy_auto", "FALSE");
		else if (!ConfigUtils.isEmpty(actionObj.getAttribute("proxy_auto")) &&
				!ConfigUtils.matches(actionObj.getAttribute("proxy_auto"), "TRUE") && !ConfigUtils.matches(actionObj.getAttribute("proxy_auto"), "FALSE")) {
			throw new WrappedException("proxy_auto should be set to one of these values: TRUE,FALSE");
		}

		if (ConfigUtils.isEmpty(actionObj.getAttribute("proxy_authscheme")))
			actionObj.setAttribute("proxy_authscheme", "BASIC");
		else if (!ConfigUtils.isEmpty(actionObj.getAttribute("proxy_authscheme")) &&
				!ConfigUtils.matches(actionObj.getAttribute("proxy_authscheme"), "BASIC") &&
				!ConfigUtils.matches(actionObj.getAttribute("proxy_authscheme"), "DIGEST") &&
				!ConfigUtils.matches(actionObj.getAttribute("proxy_authscheme"), "NONE") &&
				!ConfigUtils.matches(actionObj.getAttribute("proxy_authscheme"), "NTLM") &&
				!ConfigUtils.matches(actionObj.getAttribute("proxy_authscheme"), "NEGOTIATE")) {
			throw new WrappedException(
					"proxy_authscheme should be set to one of these values: BASIC,DIGEST,NONE,NTLM,NEGOTIATE");
		}

		if (ConfigUtils.isEmpty(actionObj.getAttribute("proxy_ssltype")))
			actionObj.setAttribute("proxy_ssltype", "AUTO");
		else if (!ConfigUtils.isEmpty(actionObj.getAttribute("proxy_ssltype")) &&
				!ConfigUtils.matches(actionObj.getAttribute("proxy_ssltype"), "AUTO") &&
				!ConfigUtils.matches(actionObj.getAttribute("proxy_ssltype"), "ALWAYS") &&
				!ConfigUtils.matches(actionObj.getAttribute("proxy_ssltype"), "NEVER") &&
				!ConfigUtils.matches(actionObj.getAttribute("proxy_ssltype"), "TUNNEL")) {
			throw new WrappedException("proxy_ssltype should be set to one of these values: AUTO, ALWAYS, NEVER, TUNNEL");
		}

		if (ConfigUtils.isEmpty(actionObj.getAttribute("firewall_type")))
			actionObj.setAttribute("firewall_type", "NONE");
		else if (!ConfigUtils.isEmpty(actionObj.getAttribute("firewall_type")) &&
				!ConfigUtils.matches(actionObj.getAttribute("firewall_type"), "NONE") && !ConfigUtils.matches(actionObj.getAttribute("firewall_type"), "TUNNEL") &&
				!ConfigUtils.matches(actionObj.getAttribute("firewall_type"), "SOCKS4") &&
				!ConfigUtils.matches(actionObj.getAttribute("firewall_type"), "SOCKS5")) {
			throw new WrappedException("firewall_type should be set to one of these values: NONE,TUNNEL,SOCKS4,SOCKS5");
		}

		// An empty granttype attribute defaults to CODE.
		if (ConfigUtils.isEmpty(actionObj.getAttribute("granttype")))
			actionObj.setAttribute("granttype", "CODE");

		// Runs after all defaults are filled in, so it checks the completed settings.
		OAuthClient.validateSettings(actionObj);

		// Check whether OAuth version 1.0 is used
		boolean isAuthorizationVersion1 = OAuthClient.isVersion1(actionObj);

		// Access token URL is required
		if (ConfigUtils.isEmpty(actionObj.getAttribute("OAuthAccessTokenUrl")))
			throw new WrappedException("The attribute OAuthAccessTokenUrl is required by GetAccessToken.");

		// Create the OAuth state
		OAuthParams ojState = OAuthConnectionHelper.createOAuthState(objCmd, actionObj);
		// Each command input is used only when the state has no value of its own; loadFrom and
		// mergeOAuthParams then run on the state that results.
		if (ConfigUtils.isEmpty(ojState.getAccessToken()) && !ConfigUtils.isEmpty(objCmd.getInput("authtoken")))
			ojState.setAccessToken(objCmd.getInput("authtoken"));
		if (ConfigUtils.isEmpty(ojState.getAccessTokenSecret()) && !ConfigUtils.isEmpty(objCmd.getInput("authkey")))
			ojState.setAccessTokenSecret(objCmd.getInput("authkey"));
		if (ConfigUtils.isEmpty(ojState.getVerifier()) && !ConfigUtils.isEmpty(objCmd.getInput("oauthverifier")))
			ojState.setVerifier(objCmd.getInput("oauthverifier"));
		ojState.loadFrom(objCmd);
		OAuthConnectionHelper.mergeOAuthParams(ojState, actionObj);

		// Client-credential grants fall back to basic auth for the token request when neither an
		// auth header nor a token auth mode is set.
		String grantType = ojState.getGrantType();
		//Basic auth for client credentials grant type
		if(grantType.equalsIgnoreCase("client") &&
				ConfigUtils.isEmpty(ojState.getAuthHeader()) && ConfigUtils.isEmpty(ojState.getTokenAuthMode()))
			ojState.setTokenAuthMode("useBasicAuthToGetToken");
		
		if (ConfigUtils.matches(grantType, "refresh"))
		{
			// For refresh grants, the token endpoint becomes OAuthRefreshTokenURL when it is set;
			// otherwise the access token URL is kept.
			String refreshTokenURL = ConfigUtils.defaultIfEmpty(actionObj.getAttribute("OAuthRefreshTokenURL"), ojState.getAccessTokenUrl());
			ojState.setAccessTokenUrl(refreshTokenURL);
		}

		String authMode = ConfigUtils.defaultIfEmpty(objCmd.getInput("AuthMode"), "APP");
		// Upper-casing makes the later APP and WEB checks case-insensitive; a missing input counts
		// as APP.
		authMode = authMode.toUpperCase();

		//set up PKCE
		boolean usePkce = ConfigUtils.toBoolean(actionObj.getAttribute("UsePKCE"), false) && !ConfigUtils.matches(grantType, "refresh");
		// PKCE is never applied to refresh grants, even when UsePKCE is true.
		if (usePkce) {
			ojState.setUsePkce(true);
			String pkceVerifier = actionObj.getAttribute("PKCEVerifier");
			// In WEB mode a PKCE verifier is required; in other modes it is added only when
			// present.
			if (authMode.equals("WEB"))
			{
				//it's mandatory when UsePKCE is used in web
				if(ConfigUtils.isEmpty(pkceVerifier))
					throw new WrappedException("PKCEVerifier is required when getting access tokens with UsePKCE=true");
				ojState.setPkceVerifier(pkceVerifier);
			}
			else{//add PKCEVerifier to state if we have one, it's optional here
				if(!ConfigUtils.isEmpty(pkceVerifier)){
					ojState.setPkceVerifier(pkceVerifier);
				}
			}
		}

		// Get access token
		if (isAuthorizationVersion1) {
			// auth version 1
			OAuthClient.requestTokenV1(ojState, objCmd, true);
		} else {
			// auth version 2.0
			if (authMode.equals("APP") && !grantType.equalsIgnoreCase("client"))
				OAuthClient.requestTokenV2(ojState, objCmd, true, 1);
			else
				OAuthClient.requestTokenV2(ojState, objCmd, true, 0);
		}

		// Copy outputs back to the output bag.
		if (!ConfigUtils.isEmpty(ojState.getAccessToken()))
			objCmd.setOutput("OAuthAccessToken", ojState.getAccessToken());

		// Token and secret outputs are set only when non-empty, so absent values leave those
		// outputs untouched.
		if (!ConfigUtils.isEmpty(ojState.getAccessTokenSecret()))
			objCmd.setOutput("OAuthAccessTokenSecret", ojState.getAccessTokenSecret());

		for (Enumeration keys = ojState.getParameters().keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			// Keys match case-insensitively: expires_in and refresh_token map to fixed output
			// names, and any other parameter is passed on only when extra OAuth params are pushed.
			if (key.equalsIgnoreCase("expires_in"))
				objCmd.setOutput("ExpiresIn", ojState.getParameters().get(key));
			else if (key.equalsIgnoreCase("refresh_token"))
				objCmd.setOutput("OAuthRefreshToken", ojState.getParameters().get(key));
			else if (OAuthConnectionHelper.isPushExtraOAuthParams(objCmd))
			{
				OAuthConnectionHelper.setOAuthParam(objCmd, key, ojState.getParameters().get(key));
			}	
		}

		// Called only after every output is set, and is skipped whenever a validation or token
		// request throws.
		objCmd.complete();
	}
}
