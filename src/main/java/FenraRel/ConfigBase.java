package FenraRel;

/**
 * Settings by name, and the resolution of a query's nodes against them.
 */
public interface ConfigBase
{
  String getSetting(String propName);

  ResolvedNode resolve(QueryNode n);
}
