package FenraRel;

/**
 * Where the storage JSON API serves buckets: a bucket's URL is BASE_URL/{bucket}.
 */
public class ApiConfig
{
  /**
   * Computed once from RequestPaths.BASE_URL; callers append /{bucket}.
   */
  public static final String BASE_URL = RequestPaths.BASE_URL + "/b";
}
