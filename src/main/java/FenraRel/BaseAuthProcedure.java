package FenraRel;

/**
 * Base of the sign-in procedures: the context of the sign-in that runs.
 */
public abstract class BaseAuthProcedure
{
  /**
   * Not set in this class; it stays null until assigned.
   */
  protected AuthContext context;
}
