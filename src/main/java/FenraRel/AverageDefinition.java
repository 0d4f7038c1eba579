package FenraRel;

public class AverageDefinition extends FunctionDefinition {

	public AverageDefinition( boolean isWholeSet ) {
		// The second argument -99 is given to the superclass as is.
		super( "AVG", -99, isWholeSet );
		
	} // constructor

	@Override
	public Object evaluate( ExecContext runtime, Object[] args )
			throws Exception {
		// Returns the first argument as a double, with 0.0 when it cannot be converted. With no
		// arguments it returns the integer 0, not a double.
		if ( args != null && args.length > 0 ) {
			return StringOps.toDouble( args[0], 0.0 );
			
		}
		return 0;

	} // evaluate

} // AverageDefinition
