/*
 * Cursor factory whose cursors come from a supplied CursorProvider, which also decides whether
 * iteration is schema-only.
 */
package FenraRel;

class 
DelegatingCursorFactory
extends
CursorFactoryBase {

	private CursorProvider factory;
	
	public DelegatingCursorFactory(CursorProvider factory, ExecutionUnit unit, StatementContext statement) {
		super(unit, statement);
		this.factory = factory;
	}

	@Override
	protected 
	Cursor 
	createCursor(ExecutionUnit unit)
	throws Exception {
		return this.factory.createCursor(unit);
	}

	@Override
	protected
	RowIterator
	createIterator(InformationSchema informationSchema, ExecutionUnit unit, boolean schemaOnly) 
	throws Exception {
		// The schemaOnly argument is ignored, and the provider's isSchemaOnly value is passed on
		// instead.
		return super.createIterator(informationSchema, unit, this.factory.isSchemaOnly());
	}

	
}
