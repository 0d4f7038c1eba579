/*
 * Carries OAuth configuration from the global connection registered as "_connection" in the
 * language service into a request's connection properties, and builds OAuthParams from those
 * properties. copyConnectionOAuthSettings mostly fills blank local properties, so values already
 * on connProps usually win. In case-sensitive mode it stores extra parameters as the request
 * attribute "caseSensitiveOAuthParams", which createOAuthState later reads back. mergeOAuthParams
 * combines configured params, local OAuthParam: properties and the scope, and setOAuthParam writes
 * a single parameter onto the request.
 */
package FenraRel;

import java.util.Enumeration;
import java.util.Hashtable;

public class OAuthParamUtils {
	
	public static boolean isPushExtraOAuthParams( RequestContext app )
			throws StorageException {
		// Reads the request parameter PushExtraOAuthParams through getBoolean with true as the
		// second argument.
		return ConfigUtils.getBoolean( app.getParam( "PushExtraOAuthParams" ), true );
	
	} // isPushExtraOAuthParams
	
	public static boolean isExtraOAuthParamAlphanumericNames( RequestContext app )
			throws StorageException {
		// Reads the request parameter ExtraOAuthParamAlphanumericNames through getBoolean with
		// false as the second argument.
		return ConfigUtils.getBoolean( app.getParam( "ExtraOAuthParamAlphanumericNames" ), false );
	
	} // isExtraOAuthParamAlphanumericNames
	
	public static void copyConnectionOAuthSettings( RequestContext app,
			StorageObject connProps )
					throws StorageException {
		ServiceRegistry locator = (ServiceRegistry)app.getService( "language.service" );
		StorageObject gConn = locator.lookup( "_connection" );
		// With no global connection, connProps is left unchanged.
		if ( gConn != null ) {
			// The connection object is copied unconditionally and replaces any local value.
			connProps.setProperty( "connectionobject", gConn.getProperty( "connectionobject" ) );
			
			//
			// copy OAuth settings...
			//
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthVersion" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthVersion" ) ) ) {
				connProps.setProperty( "OAuthVersion", gConn.getProperty( "OAuthVersion" ) );				
			}
			else if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthVersion" ) ) ) {
				connProps.setProperty( "OAuthVersion", "1.0" );
			}
			// This and each following copy fill a blank local property only from a non-blank
			// global one, so a value already set locally is kept.
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthAccessToken" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthAccessToken" ) ) ) {
				connProps.setProperty( "OAuthAccessToken", gConn.getProperty( "OAuthAccessToken" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthRefreshToken" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthRefreshToken" ) ) ) {
				connProps.setProperty( "OAuthRefreshToken", gConn.getProperty( "OAuthRefreshToken" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthAccessTokenSecret" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthAccessTokenSecret" ) ) ) {
				connProps.setProperty( "OAuthAccessTokenSecret", gConn.getProperty( "OAuthAccessTokenSecret" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthClientId" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthClientId" ) ) ) {
				connProps.setProperty( "OAuthClientId", gConn.getProperty( "OAuthClientId" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthClientSecret" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthClientSecret" ) ) ) {
				connProps.setProperty( "OAuthClientSecret", gConn.getProperty( "OAuthClientSecret" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "CallbackUrl" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "CallbackUrl" ) ) ) {
				connProps.setProperty( "CallbackUrl", gConn.getProperty( "CallbackUrl" ) );				
			}
			// The key names differ here: the global OAuthIncludeCallbackURL feeds the local
			// IncludeCallbackURL.
			if ( ConfigUtils.isBlank( connProps.getProperty( "IncludeCallbackURL" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthIncludeCallbackURL" ) ) ) {
				connProps.setProperty( "IncludeCallbackURL", gConn.getProperty( "OAuthIncludeCallbackURL" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthAuthorizationUrl" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthAuthorizationUrl" ) ) ) {
				connProps.setProperty( "OAuthAuthorizationUrl", gConn.getProperty( "OAuthAuthorizationUrl" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthAccessTokenUrl" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthAccessTokenUrl" ) ) ) {
				connProps.setProperty( "OAuthAccessTokenUrl", gConn.getProperty( "OAuthAccessTokenUrl" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthRefreshTokenUrl" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthRefreshTokenUrl" ) ) ) {
				connProps.setProperty( "OAuthRefreshTokenUrl", gConn.getProperty( "OAuthRefreshTokenUrl" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthRequestTokenUrl" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthRequestTokenUrl" ) ) ) {
				connProps.setProperty( "OAuthRequestTokenUrl", gConn.getProperty( "OAuthRequestTokenUrl" ) );				
			}
			
			//
			// OAuth JWT settings
			//
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthJWTAudience" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthJWTAudience" ) ) ) {
				connProps.setProperty( "OAuthJWTAudience", gConn.getProperty( "OAuthJWTAudience" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthJWTIssuer" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthJWTIssuer" ) ) ) {
				connProps.setProperty( "OAuthJWTIssuer", gConn.getProperty( "OAuthJWTIssuer" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthJWTSubject" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthJWTSubject" ) ) ) {
				connProps.setProperty( "OAuthJWTSubject", gConn.getProperty( "OAuthJWTSubject" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthJWTValidityTime" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthJWTValidityTime" ) ) ) {
				connProps.setProperty( "OAuthJWTValidityTime", gConn.getProperty( "OAuthJWTValidityTime" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthJWTCert" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthJWTCert" ) ) ) {
				connProps.setProperty( "OAuthJWTCert", gConn.getProperty( "OAuthJWTCert" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthJWTCertType" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthJWTCertType" ) ) ) {
				connProps.setProperty( "OAuthJWTCertType", gConn.getProperty( "OAuthJWTCertType" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthJWTCertPassword" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthJWTCertPassword" ) ) ) {
				connProps.setProperty( "OAuthJWTCertPassword", gConn.getProperty( "OAuthJWTCertPassword" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthJWTCertSubject" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthJWTCertSubject" ) ) ) {
				connProps.setProperty( "OAuthJWTCertSubject", gConn.getProperty( "OAuthJWTCertSubject" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthJWTEncryption" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthJWTEncryption" ) ) ) {
				connProps.setProperty( "OAuthJWTEncryption", gConn.getProperty( "OAuthJWTEncryption" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthJWTHeaders" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthJWTHeaders" ) ) ) {
				connProps.setProperty( "OAuthJWTHeaders", gConn.getProperty( "OAuthJWTHeaders" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthJWTEncryptionKey" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthJWTEncryptionKey" ) ) ) {
				connProps.setProperty( "OAuthJWTEncryptionKey", gConn.getProperty( "OAuthJWTEncryptionKey" ) );				
			}
			
			//
			// scope and PKCE settings
			//
			
			if ( ConfigUtils.isBlank( connProps.getProperty( "Scope" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "Scope" ) ) ) {
				connProps.setProperty( "Scope", gConn.getProperty( "Scope" ) );				
			}
			if ( ConfigUtils.isBlank( connProps.getProperty( "PKCEVerifier" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "PKCEVerifier" ) ) ) {
				connProps.setProperty( "PKCEVerifier", gConn.getProperty( "PKCEVerifier" ) );				
			}
			
			// Global OAuthParams is a comma-separated list of name=value pairs, for example
			// "prompt=consent,display=page", which gives two parameters.
			if ( !ConfigUtils.isBlank( gConn.getProperty( "OAuthParams" ) ) ) {
				// Starts from what getPropertiesWithPrefix returns for the local OAuthParam:
				// properties, or from an empty table when it returns null.
				Hashtable<String, String> extraOAuthParams = ConfigUtils.getPropertiesWithPrefix( connProps, "OAuthParam:*" );
				if ( extraOAuthParams == null ) {
					extraOAuthParams = new Hashtable<String, String>();
				}
				
				String[] namesAndValues = ConfigUtils.split(
						gConn.getProperty( "OAuthParams" ), "," );
				for ( int i = 0; i < namesAndValues.length; i++ ) {
					// An entry without '=' or ending in '=' aborts the whole method with a
					// StorageException, and properties already copied above stay set. The split
					// uses the first '=', so "a=b=c" gives name "a" and value "b=c".
					if ( namesAndValues[i].indexOf( "=" ) == -1
							|| namesAndValues[i].indexOf( "=" ) == namesAndValues[i].length() - 1 ) {
						throw new StorageException( "OAuthConnection", "Invalid OAuth parameter. Use the syntax paramname=value." );
					}
					String name = namesAndValues[i].substring( 0, namesAndValues[i].indexOf( "=" ) );
					String value = namesAndValues[i].substring( namesAndValues[i].indexOf( "=" ) + 1, namesAndValues[i].length() );
					
					// A parameter already set locally is kept. A new one goes into the side table
					// in case-sensitive mode, and otherwise becomes an OAuthParam: property.
					if ( ConfigUtils.isBlank( connProps.getProperty( "OAuthParam:" + name ) ) ) {
						boolean isCaseSensitiveOAuthParams = ConfigUtils.getBoolean(
								gConn.getProperty(
										"SupportCaseSensitiveOAuthParams" ), false );
						if ( isCaseSensitiveOAuthParams ) {
							extraOAuthParams.put( name, value );
						}
						else {
							connProps.setProperty( "OAuthParam:" + name, value );
						}
					}
				}
				// The table is stored on the request whenever case-sensitive mode is on, even if
				// the loop added nothing to it.
				boolean isCaseSensitiveOAuthParams = ConfigUtils.getBoolean(
						gConn.getProperty(
								"SupportCaseSensitiveOAuthParams" ), false );
				if ( isCaseSensitiveOAuthParams ) {
					app.setAttribute(
							"caseSensitiveOAuthParams",
							extraOAuthParams );
					
				}
			}
			
			String ownGrantType = connProps.getProperty( "GrantType" );
			String authType = gConn.getProperty( "AuthScheme" );
			
			// Either listed PKCE auth scheme sets UsePKCE to true, overwriting any local value.
			if ( ConfigUtils.contains(
					new String[] { "AzureADPKCE", "OAuthPKCE" },
					authType ) ) {
				connProps.setProperty( "UsePKCE", "true" );
				
			}
			
			// copy the global grant type, unless overridden
			if ( ConfigUtils.isBlank( ownGrantType ) ) {
				// Auth schemes OAuthClient and OAuthPassword map to fixed grant types. Otherwise
				// the global OAuthGrantType is upper-cased, so "code" becomes "CODE".
				if ( ConfigUtils.equalsIgnore( authType, "OAuthClient" ) ) {
					connProps.setProperty( "GrantType", "CLIENT" );
					
				}
				else if ( ConfigUtils.equalsIgnore( authType, "OAuthPassword" ) ) {
					connProps.setProperty( "GrantType", "PASSWORD" );
					
				}
				else if ( !ConfigUtils.isBlank( gConn.getProperty( "OAuthGrantType" ) ) ) {
					connProps.setProperty( "GrantType", gConn.getProperty( "OAuthGrantType" ).toUpperCase() );
					
				}
			}
			
			// The grant type is read again after defaulting, so a PASSWORD grant derived from
			// OAuthPassword also copies User and Password.
			String grantType = connProps.getProperty( "GrantType" );
			if ( !ConfigUtils.isBlank( grantType ) && grantType.equalsIgnoreCase( "PASSWORD" ) ) {
				if ( ConfigUtils.isBlank( connProps.getProperty( "user" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "User" ) ) ) {
					connProps.setProperty( "user", gConn.getProperty( "User" ) );
				}
				if ( ConfigUtils.isBlank( connProps.getProperty( "password" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "Password" ) ) ) {
					connProps.setProperty( "password", gConn.getProperty( "Password" ) );
				}
				
			}
			
			if ( ConfigUtils.isBlank( connProps.getProperty( "otheroptions" ) ) && !ConfigUtils.isBlank( gConn.getProperty( "OAuthOptions" ) ) ) {
				connProps.setProperty( "otheroptions", gConn.getProperty( "OAuthOptions" ) );				
			}

			// Runs after all the single-property copies above.
			ConfigUtils.copyProperties(
					connProps, gConn );
			
		} // _connection found
		
	} // copyConnectionOAuthSettings
	
	/**
	 * Configured params are added only under keys not already present among the local OAuthParam:
	 * properties, so local values win. The table is created only when something must be added.
	 * With no local properties, no configured keys and a blank scope, setParams receives null.
	 */
	public static void mergeOAuthParams( OAuthParams params, StorageObject connProps )
			throws StorageException {
		Hashtable<String, String> configured = params.getParams();
		Hashtable<String, String> extraOAuthParams = ConfigUtils.getPropertiesWithPrefix( connProps, "OAuthParam:*" );
		for ( Enumeration<String> enu = configured.keys(); enu.hasMoreElements(); ) {
			if ( extraOAuthParams == null ) {
				extraOAuthParams = new Hashtable<String, String>();				
			}
			String key = enu.nextElement();
			if ( !extraOAuthParams.containsKey( key ) ) {
				extraOAuthParams.put( key, configured.get( key ) );					
			}
		}
		// set the scope on the params, if it's not already set
		String oauthScope = connProps.getProperty( "scope" );
		boolean noScope = extraOAuthParams == null || !extraOAuthParams.containsKey( "scope" );
		if ( !ConfigUtils.isBlank( oauthScope ) && noScope ) {
			if ( extraOAuthParams == null ) {
				extraOAuthParams = new Hashtable<String, String>();
			}
			extraOAuthParams.put( "scope", oauthScope );
		}
		
		params.setParams( extraOAuthParams );
		
	} // mergeOAuthParams
	
	public static void setOAuthParam( RequestContext app, String name, String value )
			throws StorageException {
		// With alphanumeric names enabled, the normalized name is used without the OAuthParam:
		// prefix. Otherwise the property is "OAuthParam:" plus the raw name.
		String property = "OAuthParam:" + name;
		if ( OAuthParamUtils.isExtraOAuthParamAlphanumericNames( app ) ) {
			property = ConfigUtils.normalizeParamName( name );
		}
		app.setParam( property, value );

	} // setOAuthParam
	
	static OAuthParams createOAuthState( RequestContext app, StorageObject connProps )
			throws StorageException {
		OAuthParams state = null;
		// The "connection" attribute must be present, since its getBoolean is called without a
		// null check.
		ConnectionSettings connection = (ConnectionSettings)app.getAttribute(
				"connection" );
		Hashtable<String, String> extraOAuthParams = (Hashtable<String, String>)app.getAttribute(
				"caseSensitiveOAuthParams" );
		// The case-sensitive table is used only when the connection allows it and
		// copyConnectionOAuthSettings stored one. Otherwise the state comes from connProps alone.
		if ( connection.getBoolean( "SupportCaseSensitiveOAuthParams", false ) && extraOAuthParams != null ) {
			state = OAuthParams.ofCaseSensitive( connProps, extraOAuthParams );
			
		}
		else {
			state = OAuthParams.of( connProps );
			
		}
		return state;

	} // createOAuthState

} // OAuthParamUtils
