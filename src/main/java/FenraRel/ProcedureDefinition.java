package FenraRel;

/**
 * A stored procedure of the catalog: its name, its input parameters and its output columns, as
 * its script's input and output elements define them.
 */
public class ProcedureDefinition
{
  private final String name;
  private final ColumnInfo[] inputs;
  private final ColumnInfo[] outputs;

  public ProcedureDefinition(String name, ColumnInfo[] inputs, ColumnInfo[] outputs)
  {
    // The arrays are kept and returned as given, not copied, so changes to them change this
    // definition.
    this.name = name;
    this.inputs = inputs;
    this.outputs = outputs;
  }

  public String getName() { return this.name; }
  public ColumnInfo[] getInputs() { return this.inputs; }
  public ColumnInfo[] getOutputs() { return this.outputs; }
}
