package FenraRel;

import java.util.Map;

/**
 * Definitions that replace or extend the catalog's for one connection, keyed as the catalog keys
 * its scripts.
 */
public interface SchemaProvider
{
  Map<String, String> getScripts();
}
