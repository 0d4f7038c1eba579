package FenraRel;

/**
 * The matches found at one position: count pairs of length and distance minus one, lengths rising.
 */
class MatchList {

    public int[] lengths;

    public int[] distances;

    /**
     * Only the first count pairs hold; entries from count on are left over and must not be read.
     */
    public int count = 0;

    MatchList(int countMax) {
        this.lengths = new int[countMax];
        this.distances = new int[countMax];
    }
}
