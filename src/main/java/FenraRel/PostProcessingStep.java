package FenraRel;

/**
 * A piece of a statement that the client must do again on the rows the service returns.
 */
public class PostProcessingStep
{
  private final PostProcessingKind kind;
  private final ClauseType clause;

  /**
   * The clause says which part of the statement the kind of work applies to.
   */
  public PostProcessingStep(PostProcessingKind kind, ClauseType clause)
  {
    this.kind = kind;
    this.clause = clause;
  }

  public PostProcessingKind getKind() { return this.kind; }
  public ClauseType getClause() { return this.clause; }
}
