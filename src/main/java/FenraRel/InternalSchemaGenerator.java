/*
 * Unless the schema name is Information (compared without regard to case), writes a generated
 * schema file named Internal_<table>.rsd into the task folder for each of four tables. setOutput
 * runs first because each generated file is written to the stored output.
 */
package FenraRel;

public class InternalSchemaGenerator extends BaseTask implements Task {
  @Override
  public void execute(TaskContext taskContext, TaskConfig taskConfig, TaskOutput taskOutput) throws StorageException {
    setOutput(taskOutput);
    String schemaFolder = taskContext.getFolder();
    if (!ConfigUtils.equalsIgnoreCase(schemaName, "Information")) {
      generateInternalFiles(schemaFolder, schemaName, new String[]{"ManagedFolders", "ObjectACLs", "Objects", "ObjectVersions"});
    }
  }

  private void generateInternalFiles(String schemaFolder, String schema, String[] tables) throws StorageException {
    for (String table : tables) {
      // Each table gets its own generator, which is given the schema name before it generates.
      SchemaFile.ColumnarGenerator generator = QueryRunner.createGenerator(schemaFolder, schema, "Internal_" + table + ".rsd", settings);
      generator.setSchema(schema);
      QueryRunner.write(generator.generate(), output);
    }
  }
}
