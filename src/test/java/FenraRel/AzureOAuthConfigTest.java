/*
 * Checks that building a second AzureOAuthConfig from a CHINA environment bag leaves the first
 * config's token URL on the global login endpoint.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AzureOAuthConfigTest
{
  @Test
  void eachConfigKeepsTheEndpointsOfItsOwnEnvironment() throws Exception
  {
    PropertyBag global = new PropertyBag();
    AzureOAuthConfig first = new AzureOAuthConfig("api://gcs-pool", global);
    PropertyBag china = new PropertyBag();
    china.set("AzureEnvironment", "CHINA");
    new AzureOAuthConfig("api://gcs-pool", china);
    // Returns null for every name, so the expected tenant1 is the one set in global.
    first.propertySource = new PropertySource() {
      public String get(String name) { return null; }
    };
    global.set("AzureTenant", "tenant1");
    first.initialize(new RequestContext(null, null), global);
    assertEquals("https://login.microsoftonline.com/tenant1/oauth2/token", first.tokenUrl);
  }
}
