package FenraRel;

/**
 * A reference to a node's place: its block and its offset in the block.
 */
class MemoryRef
{
  final MemoryBlock block;
  final int offset;

  public MemoryRef(MemoryBlock block, int offset)
  {
    this.block = block;
    this.offset = offset;
  }

  /**
   * The writer starts at this reference's block and offset.
   */
  public static BlockWriter toWriter(MemoryRef ref)
  {
    return new BlockWriter(ref.block, ref.offset);
  }
}
