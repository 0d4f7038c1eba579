package FenraRel;

/**
 * What evaluating an expression needs: the connection's settings, value conversion, the
 * comparison of values, and the objects a statement keeps while it runs.
 */
public class EvalContext implements RowContext, ExecContext
{
  private final Config config;
  private final TypeConverter converter;
  private final ConnectionContext connectionContext = new ConnectionContext();
  private final ComparisonEvaluator evaluator;
  /**
   * Hashtable refuses null names and values, so putObject with either throws NullPointerException.
   */
  private final java.util.Hashtable<String, Object> objects = new java.util.Hashtable<String, Object>();

  public EvalContext(Config config)
  {
    this.config = config;
    this.converter = new TypeConverter(config);
    this.evaluator = new ComparisonEvaluator(config, false);
  }

  public Config getTypeSystem() { return this.config; }
  /**
   * Null when the config is not itself a DataConnection.
   */
  public DataConnection getConnection() { return this.config instanceof DataConnection ? (DataConnection)this.config : null; }
  public TypeConverter getConverter() { return this.converter; }
  public TypeConverter getTypeConverter() { return this.converter; }
  public ConnectionContext getConnectionContext() { return this.connectionContext; }
  public OperatorEvaluator getEvaluator() { return this.evaluator; }

  /** An object kept for the rest of the statement under a name, such as a parsed document. */
  public Object getObject(String name) { return this.objects.get(name); }
  public void putObject(String name, Object value) { this.objects.put(name, value); }

  /** At the statement's end the kept resources are released. */
  public void release() throws Exception
  {
    // Only ScriptResource values are released. If one release throws, the later ones are skipped
    // and the map is not cleared.
    for (Object value : this.objects.values()) {
      if (value instanceof ScriptResource) {
        ((ScriptResource)value).release();
      }
    }
    this.objects.clear();
  }
}
