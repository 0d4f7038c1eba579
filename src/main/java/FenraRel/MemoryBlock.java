package FenraRel;

/**
 * A fixed block of memory that list nodes are stored in. Its words are 32-bit and unsigned, read
 * and written as longs, so a node's value at offset+0 and its next offset at offset+4 do not
 * overlap.
 */
class MemoryBlock
{
  private final byte[] data;

  public MemoryBlock(int size)
  {
    this.data = new byte[size];
  }

  public long readLong(int offset)
  {
    // Big-endian, and the result is never negative: bytes FF FF FF FF read as 4294967295.
    return ((this.data[offset] & 0xFFL) << 24)
        | ((this.data[offset + 1] & 0xFFL) << 16)
        | ((this.data[offset + 2] & 0xFFL) << 8)
        | (this.data[offset + 3] & 0xFFL);
  }

  public void writeLong(int offset, long value)
  {
    // Only the low 32 bits of value are stored; higher bits are dropped.
    this.data[offset] = (byte) (value >>> 24);
    this.data[offset + 1] = (byte) (value >>> 16);
    this.data[offset + 2] = (byte) (value >>> 8);
    this.data[offset + 3] = (byte) value;
  }
}
