/*
 * Adds three children under one SortEntry and checks three things. The header's onChildAdded must
 * hear each add, and hasMultipleActive must turn true only with the third child. A null parent
 * must be refused with IllegalArgumentException, leaving the node count at 3.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NodeListTest
{
  @Test
  void addsChildrenAndCountsActiveOnes() throws Exception
  {
    final int[] told = new int[1];
    ColumnMeta header = new ColumnMeta() {
      public void onChildAdded(SortEntry parent, SortEntry child) { told[0]++; }
    };
    SortEntry parent = new SortEntry(null, "Name", header);
    NodeList list = new NodeList();
    list.addChild(0, 0, parent);
    list.addChild(1, 2, parent);
    assertFalse(list.hasMultipleActive());
    list.addChild(2, 3, parent);
    assertTrue(list.hasMultipleActive());
    assertEquals(3, told[0]);
    assertThrows(IllegalArgumentException.class, () -> list.addChild(3, 1, null));
    assertEquals(3, list.getNodes().size());
  }
}
