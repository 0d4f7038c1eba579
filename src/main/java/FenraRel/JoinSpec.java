package FenraRel;

/**
 * The join that links a result to the next one.
 */
public class JoinSpec
{
  /**
   * Fixed at construction; there is no setter.
   */
  private final JoinType joinType;

  public JoinSpec(JoinType joinType)
  {
    this.joinType = joinType;
  }

  public JoinType getJoinType() { return this.joinType; }
}
