package FenraRel;

/**
 * A plan whose statement carries parameter values of its own.
 */
public class ParameterizedPlan extends ProjectionPlan
{
  private final Object[] parameters;

  public ParameterizedPlan(int precision, int scale, Object[] parameters)
  {
    super(precision, scale);
    // The array is kept as given, so changes the caller makes show through getParameters.
    this.parameters = parameters;
  }

  public Object[] getParameters() { return this.parameters; }
}
