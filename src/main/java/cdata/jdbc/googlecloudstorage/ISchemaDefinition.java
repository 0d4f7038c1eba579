package cdata.jdbc.googlecloudstorage;

import java.util.Map;

/**
 * Table, view and procedure definitions that a client gives a connection: each key is a title
 * with its kind ("Reports.RSD" for a table or view, "Run.RSB" for a procedure), each value its
 * script in the catalog's form. They replace the catalog's entries of the same key, or add to them.
 */
public interface ISchemaDefinition
{
  /**
   * Keys carry the kind as suffix, so "Run.RSD" and "Run.RSB" are separate entries.
   */
  Map<String, String> getScripts();
}
