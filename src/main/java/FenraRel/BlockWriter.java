package FenraRel;

/**
 * A list node that also records the size of the blob stored at its place, in the word at
 * offset+8 after the node's value and next offset.
 */
class BlockWriter extends MemoryListNode
{
  private int size;

  public BlockWriter(MemoryBlock block, int offset)
  {
    super(block, offset);
  }

  public void setSize(int size)
  {
    // With no block the size is only kept in the field. Otherwise it is written as a long, 8 bytes
    // at offset+8.
    if (this.block == null) {
      this.size = size;
    } else {
      this.block.writeLong(this.offset + 8, size);
    }
  }
}
