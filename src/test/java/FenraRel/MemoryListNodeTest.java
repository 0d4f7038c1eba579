/*
 * Pushes nodes at offsets 12 and 24 of one 64-byte MemoryBlock onto a list head at offset 0, then
 * pops them in reverse order. The head's value counts the nodes, reading 2 after both pushes and 0
 * once both are popped.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MemoryListNodeTest
{
  @Test
  void pushAndPopInsideABlock()
  {
    MemoryBlock block = new MemoryBlock(64);
    MemoryListNode head = new MemoryListNode(block, 0);
    head.push(new MemoryRef(block, 12), 100);
    head.push(new MemoryRef(block, 24), 200);
    assertEquals(2, head.getValue());
    assertEquals(4294967295L, new MemoryListNode(block, 24).getValue());
    // The value pushed with the node at 24 is stored 8 bytes past that node's offset.
    assertEquals(200, block.readLong(24 + 8));

    assertEquals(24, head.pop().offset);
    MemoryRef last = head.pop();
    assertEquals(12, last.offset);
    assertEquals(0, head.getValue());
    assertFalse(head.hasNext());
  }
}
