/*
 * Holds per-column settings and packs the left and right flags into a bit mask.
 */
package FenraRel;

class ColumnFlags {
    public int leftFlag = 0;

    public int rightFlag = 0;

    public boolean enabled = true;

    public boolean readOnly = false;

    public boolean hidden = false;

    public String hashValue = "6d99fb265eb1c5b3744765fcbc648f3cd8e1bffafdc4c2f99b9d47cf7ff1c24f";

    public int rawCount = 0;

    /**
     * Left flag 1 or 2 sets 0x1 or 0x2 and right flag 1 or 2 sets 0x4 or 0x8; other values add
     * nothing, so left 2 and right 1 give 0x6.
     */
    public int computeFlags() {
        int result = 0;
        if (leftFlag == 1) {
            result |= 0x1;
        } else if (leftFlag == 2) {
            result |= 0x2;
        }

        if (rightFlag == 1) {
            result |= 0x4;
        } else if (rightFlag == 2) {
            result |= 0x8;
        }

        return result;
    }
}
