package FenraRel;

/**
 * Sliding window of an LZ encoder: input is copied in with fillWindow, readPos walks through it,
 * and the window keeps the dictionary behind readPos and room for the longest match ahead of it.
 * Subclasses find the matches at each position.
 */
abstract class ArrayUtils {

    protected final byte[] buffer;

    protected int readPos = -1;

    protected final int maxLength;

    protected final int niceLength;

    private final int keepSizeBefore;

    private final int keepSizeAfter;

    private int readLimit = -1;

    private boolean finishing = false;

    private int writePos = 0;

    private int pendingSize = 0;

    ArrayUtils(int dictSize, int extraSizeBefore, int extraSizeAfter, int niceLength, int maxLength) {
        this.keepSizeBefore = extraSizeBefore + dictSize;
        this.keepSizeAfter = extraSizeAfter + maxLength;
        // Example: dictSize 8 MiB gives 4 MiB + 256 KiB of reserve; the reserve never passes 512
        // MiB.
        int reserveSize = Math.min(dictSize / 2 + (256 << 10), 512 << 20);
        // The reserve lets many fills go in before the window has to slide.
        this.buffer = new byte[this.keepSizeBefore + this.keepSizeAfter + reserveSize];
        this.niceLength = niceLength;
        this.maxLength = maxLength;
    }

    /**
     * Subtracts offset from every stored position; those at or below offset become 0, too far back
     * to match.
     */
    static void normalize(int[] positions, int offset) {
        // A position at or below offset lies before the new buffer start, so 0 marks it unusable.
        for (int i = 0; i < positions.length; i++) {
            if (positions[i] <= offset) {
                positions[i] = 0;
            } else {
                positions[i] -= offset;
            }
        }
    }

    /**
     * Copies up to len bytes into the window, first sliding out what lies beyond the dictionary;
     * returns how many were taken.
     */
    public int fillWindow(byte[] in, int off, int len) {
        // Slides only once readPos is within keepSizeAfter of the buffer end.
        if (this.readPos >= this.buffer.length - this.keepSizeAfter) {
            // Moves by a multiple of 16, keeping the dictionary before the next position.
            int moveOffset = (this.readPos + 1 - this.keepSizeBefore) & ~15;
            // Only bytes up to writePos are moved, and all positions shift by the same amount.
            System.arraycopy(this.buffer, moveOffset, this.buffer, 0, this.writePos - moveOffset);
            this.readPos -= moveOffset;
            this.readLimit -= moveOffset;
            this.writePos -= moveOffset;
        }
        // Input that does not fit is left to the caller; the return value says how much was taken.
        if (len > this.buffer.length - this.writePos) {
            len = this.buffer.length - this.writePos;
        }
        System.arraycopy(in, off, this.buffer, this.writePos, len);
        this.writePos += len;
        // readLimit stays -1 until keepSizeAfter bytes are in, so no position is searched without
        // a full maxLength ahead.
        if (this.writePos >= this.keepSizeAfter) {
            this.readLimit = this.writePos - this.keepSizeAfter;
        }
        this.processPendingBytes();
        return len;
    }

    /**
     * Marks the input as complete, so positions near its end are searched too.
     */
    public void setFinishing() {
        // Once finishing, positions up to the last written byte may be searched.
        this.readLimit = this.writePos - 1;
        this.finishing = true;
        this.processPendingBytes();
    }

    /**
     * Positions passed while too little input was ahead are hashed now that more has come.
     */
    private void processPendingBytes() {
        if (this.pendingSize > 0 && this.readPos < this.readLimit) {
            // Rewinds over the pending positions so skip hashes them again.
            this.readPos -= this.pendingSize;
            int count = this.pendingSize;
            // Cleared before skip, since skip goes through advance, which can add pending
            // positions again.
            this.pendingSize = 0;
            this.skip(count);
        }
    }

    /**
     * Moves readPos on by one and returns the bytes available from there, or 0 when fewer than
     * requiredForFlushing are (requiredForFinishing once the input is complete); the position is
     * then left pending.
     */
    int advance(int requiredForFlushing, int requiredForFinishing) {
        ++this.readPos;
        int avail = this.writePos - this.readPos;
        if (avail < requiredForFlushing) {
            // Short of requiredForFlushing, a position is searched only when finishing with at
            // least requiredForFinishing bytes left.
            if (avail < requiredForFinishing || !this.finishing) {
                ++this.pendingSize;
                avail = 0;
            }
        }
        return avail;
    }

    /**
     * Moves to the next position and returns the earlier matches of the bytes from there.
     */
    public abstract MatchList getMatches();

    /**
     * Moves over count positions, still recording them for later searches.
     */
    public abstract void skip(int count);
}
