package FenraRel;

/**
 * What evaluating an expression needs: the connection's settings, value conversion and the
 * comparison of values.
 */
public class EvalContext implements RowContext, ExecContext
{
  private final Config config;
  private final TypeConverter converter;
  private final ConnectionContext connectionContext = new ConnectionContext();
  private final ComparisonEvaluator evaluator;

  public EvalContext(Config config)
  {
    this.config = config;
    this.converter = new TypeConverter(config);
    this.evaluator = new ComparisonEvaluator(config, false);
  }

  public Config getTypeSystem() { return this.config; }
  public TypeConverter getConverter() { return this.converter; }
  public TypeConverter getTypeConverter() { return this.converter; }
  public ConnectionContext getConnectionContext() { return this.connectionContext; }
  public OperatorEvaluator getEvaluator() { return this.evaluator; }
}
