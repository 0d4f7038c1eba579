/*
 * Checks that a positive width pads on the left with the given character and a negative width pads
 * on the right with spaces when none is given. With no arguments, pad throws a StorageException
 * whose source is the function's name.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringPadFunctionTest
{
  @Test
  void padsLeftOrRightByTheWidthsSign() throws Exception
  {
    StringPadFunction pad = new StringPadFunction();
    assertEquals("***ab", pad.pad("ab", new String[] { "5", "*" }));
    assertEquals("ab   ", pad.pad("ab", new String[] { "-5" }));
    StorageException e = assertThrows(StorageException.class, () -> pad.pad("ab", new String[0]));
    assertEquals("StringPadFunction", e.getSource());
  }
}
