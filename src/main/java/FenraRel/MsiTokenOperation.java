package FenraRel;

/**
 * The token of an Azure managed identity from the instance metadata service (IMDS) for the props'
 * Resource (and the identity's OAuthClientId, when given).
 */
public class MsiTokenOperation
{
  public PropertyBag execute(RequestContext context, PropertyBag props) throws StorageException
  {
    // The request's connection settings come from the context's connection attribute.
    StorageRequest request = new StorageRequest((TaskContext)context.getAttribute("connection"));
    // The service's fixed address; the JVM property azure.imds.host points it elsewhere.
    request.setUrl("http://" + ConfigUtils.getProperty("azure.imds.host", "169.254.169.254") + "/metadata/identity/oauth2/token?api-version=2018-02-01&resource="
      + ConfigUtils.encodeValue(props.get("Resource"))
      + (ConfigUtils.isEmpty(props.get("oauthclientid")) ? "" : "&client_id=" + ConfigUtils.encodeValue(props.get("oauthclientid"))));
    // IMDS answers a token request only when it carries the Metadata: true header.
    request.addHeader("Metadata", "true");
    JsonResponse answer = new JsonResponse();
    answer.setText(new HttpTransport().send(new HttpRequest(request)));
    answer.parse();
    PropertyBag result = new PropertyBag();
    answer.selectPath("/json/access_token");
    // The token and its lifetime are passed on as the answer's text; expires_in is in seconds.
    result.set("OAuthAccessToken", ConfigUtils.getJsonString(answer.getSelected(), true));
    answer.selectPath("/json/expires_in");
    result.set("ExpiresIn", ConfigUtils.getJsonString(answer.getSelected(), true));
    return result;
  }
}
