package FenraRel;

/**
 * How a statement's rows are to be fetched: at most maxRows rows in all (0 for all of them).
 */
public class FetchInfo
{
  private final int maxRows;

  public FetchInfo(int maxRows)
  {
    // 0 means no limit; the value is not checked here.
    this.maxRows = maxRows;
  }

  public int getMaxRows() { return this.maxRows; }
}
