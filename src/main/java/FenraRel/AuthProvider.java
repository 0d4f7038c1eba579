package FenraRel;

/**
 * A sign-in step run on a request context.
 */
public interface AuthProvider
{
  String getDisplayName();

  /**
   * Runs this sign-in step against the context; a failed step surfaces as a ServiceException.
   */
  void authenticate(RequestContext context) throws ServiceException;
}
