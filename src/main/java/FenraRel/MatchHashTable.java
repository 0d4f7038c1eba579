package FenraRel;

/**
 * Hash table of an LZ encoder: the latest window position for each of size hash values.
 */
class MatchHashTable {

    int[] positions;

    MatchHashTable(int size) {
        // Every entry starts at 0, so a hash never written reads as position 0.
        this.positions = new int[size];
    }
}
