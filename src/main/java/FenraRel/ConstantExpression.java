/*
 * Wraps a Literal as an expression. evaluate converts the literal's value to the type code from
 * getMetadata, which builds a TypeInfo on first use and caches it. NUMBER literals are converted
 * through a NumericContext created on first use and kept on the instance. Other types use the
 * runtime's connection context. Because both caches live on the instance, one expression evaluated
 * under different runtimes keeps the type from its first call.
 */
package FenraRel;

import java.math.BigDecimal;
import java.sql.Types;

public final class ConstantExpression extends Expression {
	/**
	 * Shared instance for an empty literal. Its cached metadata and numeric context are filled by
	 * whichever runtime evaluates it first.
	 */
	public static final ConstantExpression EMPTY = new ConstantExpression( Literal.empty() );

	private final Literal constant;
	private TypeInfo metadata;
	private ConnectionContext evaluator;
	
	public ConstantExpression( Literal constant ) {
		this.constant = constant;
		
	} // constructor
	
	@Override
	public Object evaluate( EvalContext runtime, RowCursor cursor )
			throws Exception {
		// A missing literal or one of DataType.NULL returns null before any metadata is computed.
		if ( this.constant == null ) {
			return null;
		}
		DataType type = this.constant.getDataType();
		if ( DataType.NULL == type ) {
			return null;
		}
		// Metadata is computed once and cached, so later calls reuse the first type.
		TypeInfo meta = this.getMetadata( runtime );
		ConnectionContext evaluator;
		if ( type == DataType.NUMBER ) {
			if ( this.evaluator == null ) {
				this.evaluator = new NumericContext();
			}
			evaluator = this.evaluator;
			
		}
		else {
			evaluator = runtime.getConnectionContext();
			
		}
		return evaluator.convert( this.constant.getValue(), meta.type, -1, null );

	} // evaluate
	
	@Override
	public TypeInfo getMetadata( EvalContext runtime )
			throws Exception {
		if ( this.metadata == null ) {
			// A TypeInfo already attached to the literal is used as is, and nothing is derived
			// from the value.
			if ( this.constant.getTypeInfo() != null ) {
				this.metadata = this.constant.getTypeInfo();
				
			}
			else {
				int type = this.constant.getTypeCode();
				String precision = null;
				String scale = null;
				// Only DECIMAL derives precision and scale from the value; other types pass
				// null for both.
				if ( type == Types.DECIMAL ) {
					if ( this.constant.getValue() instanceof String ) {
						String s = (String)this.constant.getValue();
						if ( !ConfigUtils.isBlank( s ) ) {
							// Blank strings are skipped, so both precision and scale stay null.
							BigDecimal bd = runtime.getConnectionContext().parseDecimal( s, new BigDecimal( 0 ) );
							int p = bd.precision();
							// A parsed string sets precision and scale only above 15 digits of
							// precision. For example, "12.5" (precision 3) leaves both null, while
							// a value with 18 digits and 1 decimal place gives "18" and "1".
							if ( p > 15 ) {
								int ss = bd.scale();
								if ( p < ss ) {
									p = ss;
								}
								precision = ConfigUtils.formatNumber( p );
								scale = ConfigUtils.formatNumber( ss );
								
							}
						}
					}
					else if ( this.constant.getValue() instanceof BigDecimal ) {
						BigDecimal bd = (BigDecimal)this.constant.getValue();
						int p = bd.precision();
						int ss = bd.scale();
						// Precision is raised to the scale when all digits are fractional. For
						// 0.001, precision is 1 and scale is 3, so p becomes 3.
						if ( p < ss ) {
							p = ss;
						}
						precision = ConfigUtils.formatNumber( p );
						scale = ConfigUtils.formatNumber( ss );
						
					}
				}
				int[] sizes = TypeResolver.resolve( runtime.getTypeSystem(), type,
						null, precision, scale, false );
				// The three values from resolve follow the type code in the TypeInfo constructor,
				// in the order resolve returns them.
				this.metadata = new TypeInfo( type, sizes[0], sizes[1], sizes[2] );
				
			}
		}
		return this.metadata;

	} // getMetadata

	@Override
	public boolean isDeterministic()
			throws Exception {
		// A constant always yields the same value, so it is always deterministic.
		return true;

	} // isDeterministic

} // ConstantExpression
