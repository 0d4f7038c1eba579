package FenraRel;

/**
 * Keeps the latest positions of two-, three- and four-byte sequences in three
 * hash tables.
 */
final class MatchFinder extends MatchFinderBase {

    /**
     * Mask for indexes into {@code bigTable}.
     */
    private final int mask;

    /**
     * Positions by hash of two bytes (10 bits).
     */
    private final int[] shortTable = new int[1 << 10];

    /**
     * Positions by hash of three bytes (16 bits).
     */
    private final int[] wideTable = new int[1 << 16];

    /**
     * Positions by hash of four bytes.
     */
    private final int[] bigTable;

    /**
     * Index of the two-byte hash table.
     */
    private int shortIndex = 0;

    /**
     * Index of the three-byte hash table.
     */
    private int wideIndex = 0;

    /**
     * Index of the four-byte hash table.
     */
    private int bigIndex = 0;

    /**
     * Returns the size of the four-byte hash table for the given size: a power
     * of two of about half of it, at least 65536.
     *
     * @param x the size to derive the table size from
     * @return the table size
     */
    static int nextPowerOfTwo(int x) {
        // Smears the high bit down; only shifts up to 8 run, so bits above 16 are not fully
        // filled.
        int t = x - 1;
        t |= t >>> 1;
        t |= t >>> 2;
        t |= t >>> 4;
        t |= t >>> 8;

        // Halves the value and forces at least 16 low bits, giving a minimum of 65536 entries; for
        // 1000000, t becomes 0xfffff and the size 1048576.
        t = (t >>> 1) | 0xffff;
        // Values above 2^24 are halved again, which caps table growth.
        if (t > (1 << 24)) {
            t >>>= 1;
        }

        return t + 1;
    }

    /**
     * Constructs a {@link MatchFinder} whose four-byte table is sized from
     * {@code blockSize}.
     */
    MatchFinder(int blockSize) {
        bigTable = new int[nextPowerOfTwo(blockSize)];
        // The length is a power of two, so the mask keeps every index in range.
        mask = bigTable.length - 1;
    }

    /**
     * Calculates the hash values for the sequence starting at {@code position}
     * in {@code data}.
     */
    void computeHashes(byte[] data, int position) {
        // Hash the first two bytes.
        int shortHash = byteTable[(data[position] & 0xff)]
                ^ (data[position + 1] & 0xff);
        // Keeps the low 10 bits to fit shortTable.
        shortIndex = shortHash & 0x3ff;

        // Hash the first three bytes.
        int wideHash = shortHash ^ ((data[position + 2] & 0xff) << 8);
        wideIndex = wideHash & 0xffff;

        // Hash all four bytes.
        int bigHash = (wideHash ^ byteTable[(data[position + 3] & 0xff)] << 5) & mask;
        bigIndex = bigHash;
    }

    int shortMatch() {
        return shortTable[shortIndex];
    }

    int wideMatch() {
        return wideTable[wideIndex];
    }

    int bigMatch() {
        return bigTable[bigIndex];
    }

    /**
     * Records the position in all three tables; the indexes come from the last computeHashes call.
     */
    void storePosition(int position) {
        shortTable[shortIndex] = position;
        wideTable[wideIndex] = position;
        bigTable[bigIndex] = position;
    }

    /**
     * Shifts every stored position by the same offset in all three tables.
     */
    void rebase(int offset) {
        ArrayUtils.normalize(shortTable, offset);
        ArrayUtils.normalize(wideTable, offset);
        ArrayUtils.normalize(bigTable, offset);
    }

}
