package FenraRel;

/**
 * The WS-Trust (ADFS) assertion of a SAML_1 grant. This driver signs in to Azure with client
 * credentials only, so the request fails with that message.
 */
public class WsTrustClient
{
  public static String requestAssertion(PropertyBag props, PropertyBag request, ConnectionProperties settings) throws StorageException
  {
    // Always throws, whatever the arguments; no request is made.
    throw new StorageException("OAuth", "The SAML_1 grant (a WS-Trust assertion) is not supported; use a service principal.");
  }
}
