package FenraRel;

/**
 * The context a statement runs in (Context2).
 */
public class StatementContext extends Context2
{
  public StatementContext(Session session)
  {
    super(session);
  }
}
