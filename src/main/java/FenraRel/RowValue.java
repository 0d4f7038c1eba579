/*
 * Cursor-based row whose equality and hashing depend on the statement context. equals uses compare
 * with the context. When the context ignores case, hashCode lower-cases string cell values, so
 * rows that differ only in case hash alike. setLimit goes to the delegate when one exists.
 */
package FenraRel;

class RowValue extends AbstractCursor {
	public static String ROW_VALUE_NAME = "ROWVALUE";
	
	private StatementContext context;
	
	public RowValue( String name, ColumnMeta header,
			StatementContext context ) {
		super( name, header );
		this.context = context;
		
	} // constructor

	public RowValue( StatementContext context ) {
		this( "", null, context );
		
	} // constructor

	@Override
	public void setLimit( int limit ) {
		if ( this.getDelegate() != null ) {
			this.getDelegate().setLimit( limit );
			
		}
		else {
			super.setLimit( limit );
			
		}
		
	} // setLimit
	
	@Override
	public boolean equals( Object o ) {
		// Casts o to Cell without a check, so a non-Cell argument throws ClassCastException.
		return this.compare( (Cell)o, this.context ) == 0;
	
	} // equals

	@Override
	public int hashCode() {
		if ( !this.context.isIgnoreCase() ) {
			return super.hashCode();
		}
		int c = 1;
		for ( Cell o : this ) {
			// Null cells are skipped and leave the hash unchanged.
			if ( o == null ) {
				continue;
				
			}
			Object v = o.getValue();
			if ( v instanceof String ) {
				v = ( (String)v ).toLowerCase();
			}
			c = 31 * c + ( v == null ? 0 : v.hashCode() );
		}
		return c;
	
	} // hashCode
	
} // RowValue
