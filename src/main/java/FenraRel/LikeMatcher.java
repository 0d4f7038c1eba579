package FenraRel;

/**
 * LIKE matching, as LikePattern does it.
 */
public class LikeMatcher extends LikePattern
{
}
