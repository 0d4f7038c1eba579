/*
 * Builds Azure AD sign-in URLs: host picks a login host from the environment name, and each public
 * method appends the tenant and a version-1 or version-2 path. An environment name that none of
 * the checks match falls back to the global host.
 */
package FenraRel;

/**
 * The Azure AD (Microsoft Entra) endpoints of an Azure environment: GLOBAL, CHINA, USGOVT or
 * GERMANY; version 1 or 2 (v2.0) of the OAuth endpoints.
 */
public class AzureEndpoints
{
  /**
   * Checks run in order: CHINA, then any normalized name starting with "usgov", then GERMANY;
   * anything else gives the global host.
   */
  private static String host(String environment)
  {
    if (ConfigUtils.equalsIgnoreCase(environment, "CHINA")) {
      return "https://login.chinacloudapi.cn/";
    }
    if (ConfigUtils.normalizeValue(ConfigUtils.nullToEmpty(environment)).startsWith("usgov")) {
      return "https://login.microsoftonline.us/";
    }
    if (ConfigUtils.equalsIgnoreCase(environment, "GERMANY")) {
      return "https://login.microsoftonline.de/";
    }
    return "https://login.microsoftonline.com/";
  }

  public static String authorizeUrl(String environment, String tenant, int version)
  {
    return host(environment) + tenant + (version == 2 ? "/oauth2/v2.0/authorize" : "/oauth2/authorize");
  }

  public static String tokenUrl(String environment, String tenant, int version)
  {
    return host(environment) + tenant + (version == 2 ? "/oauth2/v2.0/token" : "/oauth2/token");
  }

  public static String adminConsentUrl(String environment, String tenant, int version)
  {
    return host(environment) + tenant + (version == 2 ? "/v2.0/adminconsent" : "/adminconsent");
  }

  /** tokenUrl under another name. */
  public static String getTokenEndpoint(String environment, String tenant, int version)
  {
    return tokenUrl(environment, tenant, version);
  }
}
