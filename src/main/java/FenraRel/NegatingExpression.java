/*
 * Boolean NOT over another evaluator, which keeps null results and takes its determinism from the
 * operand.
 */
package FenraRel;

public final
class NegatingExpression 
extends EvaluatorBase {

	private final Evaluator predicate;
	
	public NegatingExpression(Evaluator predicate) {
		this.predicate = predicate;
	}

	@Override
	public Object evaluate(RowContext rowSetContext, EvalConstraint constraint) throws Exception {
		Object value = this.predicate.evaluate(rowSetContext, constraint);
		// A null operand yields null; any other value is converted with toBoolean(value, false)
		// and then negated.
		return (value == null) ? null : !rowSetContext.getTypeConverter().toBoolean(value, false);
	}

	@Override
	public ValueType getResultType(RowContext rowSetContext) throws Exception {
		return ValueType.BOOLEAN;
	}

	@Override
	public boolean isDeterministic() throws Exception {
		return this.predicate.isDeterministic();
	}

}
