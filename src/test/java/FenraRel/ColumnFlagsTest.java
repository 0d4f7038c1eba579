/*
 * Left code 2 with right code 1 must give 0x6; switching the right code to 3 must drop bit 0x4,
 * giving 0x2.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ColumnFlagsTest
{
  @Test
  void mapsEachSidesCodeToItsBit()
  {
    ColumnFlags flags = new ColumnFlags();
    flags.leftFlag = 2;
    flags.rightFlag = 1;
    assertEquals(0x6, flags.computeFlags());
    flags.rightFlag = 3;
    assertEquals(0x2, flags.computeFlags());
  }
}
