package FenraRel;

/**
 * Runs a request builder of the OAuth procedures.
 */
public class OAuthHelper
{
  public static void authorize(RequestContext context, RequestBuilder builder) throws ServiceException
  {
    try {
      builder.buildRequest(context);
    } catch (ServiceException e) {
      throw e;
    } catch (StorageException e) {
      throw new ServiceException(e);
    }
  }
}
