/*
 * Adapts an ISchemaDefinition to the SchemaProvider interface, so a connection's scripts come from
 * that definition's getScripts each time they are asked for.
 */
package FenraRel;

import cdata.jdbc.googlecloudstorage.ISchemaDefinition;

import java.util.Map;

/**
 * Serves the definitions of a client's ISchemaDefinition.
 */
public class SchemaDefinitionProvider implements SchemaProvider
{
  private final ISchemaDefinition definition;

  public SchemaDefinitionProvider(ISchemaDefinition definition)
  {
    this.definition = definition;
  }

  public Map<String, String> getScripts()
  {
    return this.definition.getScripts();
  }
}
