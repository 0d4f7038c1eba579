package FenraRel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The schema file of a table.
 */
public class SchemaFile
{
  /**
   * Makes the schema of one table file: the file of that name in the schema folder (the Location
   * property) when there is one, else the catalog's script of that name.
   */
  public static class ColumnarGenerator
  {
    private final String folder;
    private final String fileName;
    private String schema;

    public ColumnarGenerator(String folder, String schema, String fileName)
    {
      this.folder = folder;
      this.schema = schema;
      this.fileName = fileName;
    }

    public void setSchema(String schema)
    {
      this.schema = schema;
    }

    public TableSchema generate() throws StorageException
    {
      String script = null;
      // A blank folder skips the file system and goes straight to the catalog.
      File file = ConfigUtils.isBlank(this.folder) ? null : new File(this.folder, this.fileName);
      try {
        // A file in the folder takes precedence over the catalog script of the same name. A
        // missing file falls back to the catalog, but an unreadable one is an error.
        if (file != null && file.isFile()) {
          script = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
      } catch (java.io.IOException e) {
        throw new StorageException("Schema", "The schema file " + file + " cannot be read.", e);
      }
      if (script == null) {
        script = SchemaCatalog.forGoogleCloudStorage().getScript(this.fileName);
      }
      if (script == null) {
        throw new StorageException("Schema", "There is no schema " + this.fileName + ".");
      }
      // The schema given here or set later names the tables the script defines.
      return TableSchema.parse(script, this.schema);
    }
  }
}
