/*
 * Singly linked list node stored either in its own fields, when block is null, or inside a
 * MemoryBlock at offset. In a block, the value is read as a long at offset, and the next node's
 * offset is read as a long at offset + 4; a next offset of 0 ends the list. The node that push and
 * pop are called on keeps a count in its value: push adds 1 and pop subtracts 1.
 */
package FenraRel;

class MemoryListNode {
	MemoryBlock block;
	int offset;
	private long value;
	private MemoryListNode next;
	
	public MemoryListNode() {
		this.block = null;

	} // constructor
	
	public MemoryListNode( MemoryBlock curr, int pos ) {
		this.block = curr;
		this.offset = pos;
		
	} // constructor
	
	public long getValue() {
		if ( this.block == null ) {
			return this.value;
		}
		return this.block.readLong( this.offset + 0 );
	
	} // getValue
	
	public void setValue( long value ) {
		if ( this.block == null ) {
			this.value = value;
			
		}
		else {
			this.block.writeLong( this.offset + 0, value );
			
		}
		
	} // setValue
	
	public MemoryListNode getNext() {
		if ( this.block == null ) {
			return this.next;
		}
		int pos = (int)this.block.readLong( this.offset + 4 );
		// Each call builds a new wrapper for the block position, so two calls return different
		// objects for the same node.
		return pos == 0 ? null : new MemoryListNode( this.block, pos );
	
	} // getNext
	
	public void setNext( MemoryListNode next ) {
		if ( next != null && next.offset == 20952968 ) {
		}
		if ( this.block == null ) {
			this.next = next;
			
		}
		else {
			this.block.writeLong( this.offset + 4,
				next == null ? 0L : next.offset );
			
		}
	
	} // setNext
	
	public boolean hasNext() {
		return this.getNext() != null;
	
	} // hasNext
	
	public void insertAfter( MemoryListNode toInsert ) {
		// Order matters: the new node must take the old successor before this node points to it,
		// or the rest of the list is cut off.
		toInsert.setNext( this.getNext() );
		this.setNext( toInsert );
	
	} // insertAfter
	
	public void removeNext() {
		// Requires a following node. On the last node, getNext() returns null and the chained call
		// throws NullPointerException.
		this.setNext( this.getNext().getNext() );
	
	} // removeNext
	
	public MemoryRef pop() {
		MemoryListNode result = this.getNext();
		this.removeNext();
		this.setValue( this.getValue() - 1 );
		// Converts the unlinked node into a MemoryRef over the same block and offset.
		return toRef( result );
	
	} // pop
	
	public static MemoryRef toRef( MemoryListNode node ) {
		return new MemoryRef( node.block, node.offset );
	
	} // toRef
	
	public void push( MemoryRef blob, int size ) {
		BlockWriter writer = MemoryRef.toWriter( blob );
		// The new node is linked directly after this one, so pop returns items in reverse order of
		// push (last in, first out).
		this.insertAfter( writer );
		writer.setValue( 4294967295L );
		writer.setSize( size );
		this.setValue( this.getValue() + 1 );
	
	} // push

} // MemoryListNode
