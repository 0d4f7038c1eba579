package FenraRel;

/**
 * Base of the LZ hash tables: the CRC-32 table (polynomial 0xEDB88320) that spreads byte values
 * over the hash bits.
 */
abstract class MatchFinderBase {

    static final int[] byteTable = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int r = i;
            // Eight steps, one per bit of the byte; a set low bit folds the reflected polynomial
            // back in after the shift.
            for (int j = 0; j < 8; j++) {
                if ((r & 1) != 0) {
                    r = (r >>> 1) ^ 0xEDB88320;
                } else {
                    r >>>= 1;
                }
            }
            byteTable[i] = r;
        }
    }
}
