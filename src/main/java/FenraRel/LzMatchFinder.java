/*
 * Finds earlier copies of the bytes at the read position inside a sliding window, using hashes of
 * the next bytes plus a ring of chain links. Each getMatches call advances one byte, records the
 * new position in the hashes and the ring, then lists matches of increasing length with their
 * distances. It tries the two short-hash candidates first and then follows the chain up to a depth
 * limit. skip advances and records positions without searching. Positions are absolute counters,
 * rebased before they overflow.
 */
package FenraRel;

final class LzMatchFinder extends ArrayUtils {
    private final MatchFinder hashChain;
    /**
     * Ring of chain links indexed by cursor; each slot holds the position bigMatch returned just
     * before the position at that slot was stored.
     */
    private final int[] head;
    private final MatchList matches;
    private final int depthLimit;
    private final int windowSize;
    /**
     * Starts at -1 so the first advance puts the first byte in slot 0.
     */
    private int cursor = -1;
    /**
     * Absolute position of the current byte; starts at windowSize and grows by one per advance.
     */
    private int position;

    LzMatchFinder(int dictSize, int keepSizeBefore, int keepSizeAfter, int matchMaxLen, int extraSize, int depth) {
        super(dictSize, keepSizeBefore, keepSizeAfter, matchMaxLen, extraSize);
        this.hashChain = new MatchFinder(dictSize);
        this.windowSize = dictSize + 1;
        this.head = new int[this.windowSize];
        this.position = this.windowSize;
        this.matches = new MatchList(matchMaxLen - 1);
        // With no depth given, the chain walk tries 4 + matchMaxLen / 4 links, e.g. 4 + 273 / 4 =
        // 72.
        this.depthLimit = depth > 0 ? depth : 4 + matchMaxLen / 4;
    }

    private int advanceWindow() {
        // A zero result from advance leaves position and cursor unchanged.
        int len = this.advance(4, 4);
        if (len != 0) {
            ++this.position;
            // rebase stored positions before the counter overflows
            if (this.position == Integer.MAX_VALUE) {
                // position drops from Integer.MAX_VALUE to Integer.MAX_VALUE - delta = windowSize,
                // and the hashes and ring shift by the same delta, so distances between them are
                // kept.
                int delta = Integer.MAX_VALUE - this.windowSize;
                this.hashChain.rebase(delta);
                normalize(this.head, delta);
                this.position -= delta;
            }

            ++this.cursor;
            // Wrapping at windowSize makes head a ring over the last windowSize positions.
            if (this.cursor == this.windowSize) {
                this.cursor = 0;
            }
        }

        return len;
    }

    @Override
    public MatchList getMatches() {
        this.matches.count = 0;
        int limit = this.maxLength;
        int niceLen = this.niceLength;
        int avail = this.advanceWindow();
        // Near the end of input the maximum and nice lengths are cut to the bytes available; with
        // none left the empty list is returned.
        if (avail < limit) {
            if (avail == 0) {
                return this.matches;
            }

            limit = avail;
            if (niceLen > avail) {
                niceLen = avail;
            }
        }

        this.hashChain.computeHashes(this.buffer, this.readPos);
        // Distances to the two short-hash candidates; a distance of windowSize or more is outside
        // the window and ignored.
        int currentMatch = this.position - this.hashChain.shortMatch();
        int delta2 = this.position - this.hashChain.wideMatch();
        int chainPos = this.hashChain.bigMatch();
        // The current position is stored and linked before any search, so every advance records
        // it.
        this.hashChain.storePosition(this.position);
        this.head[this.cursor] = chainPos;
        int len = 0;
        // Only the first byte is checked here; distances are stored minus one, so the byte just
        // before is distance 0.
        if (currentMatch < this.windowSize && this.buffer[this.readPos - currentMatch] == this.buffer[this.readPos]) {
            len = 2;
            this.matches.lengths[0] = 2;
            this.matches.distances[0] = currentMatch - 1;
            ++this.matches.count;
        }

        // The second candidate is tried only if it differs from the first; when accepted, it
        // becomes the one extended below, which also fills its length slot.
        if (currentMatch != delta2 && delta2 < this.windowSize && this.buffer[this.readPos - delta2] == this.buffer[this.readPos]) {
            len = 3;
            this.matches.distances[this.matches.count++] = delta2 - 1;
            currentMatch = delta2;
        }

        if (this.matches.count > 0) {
            // Extends the last accepted candidate up to limit, e.g. distance 5 with 7 equal bytes
            // gives length 7, stored distance 4.
            while(len < limit && this.buffer[this.readPos + len - currentMatch] == this.buffer[this.readPos + len]) {
                ++len;
            }

            this.matches.lengths[this.matches.count - 1] = len;
            if (len >= niceLen) {
                return this.matches;
            }
        }

        // Chain hits must be longer than len, so after this floor they are at least 4 bytes.
        if (len < 3) {
            len = 3;
        }

        int count = this.depthLimit;

        int delta;
        // walk the hash chain until the depth limit or the window end is reached
        while(true) {
            // Links are skipped cheaply until one matches at offset len and at offset 0, since
            // only such a candidate can beat the best so far.
            do {
                delta = this.position - chainPos;
                if (count-- == 0 || delta >= this.windowSize) {
                    return this.matches;
                }

                // Maps a distance to its ring slot, adding windowSize when cursor - delta is
                // negative, e.g. cursor 2, delta 5, window 10 gives slot 7.
                int pos = this.cursor - delta + (delta > this.cursor ? this.windowSize : 0);
                chainPos = this.head[pos];
            } while(this.buffer[this.readPos + len - delta] != this.buffer[this.readPos + len] || this.buffer[this.readPos - delta] != this.buffer[this.readPos]);

            int i;
            // Counts from offset 1, since byte 0 already matched, up to limit.
            for(i = 0; ++i < limit && this.buffer[this.readPos + i - delta] == this.buffer[this.readPos + i]; ) {
            }

            // Only strictly longer matches are added, so each chain entry is longer than every
            // entry before it.
            if (i > len) {
                len = i;
                this.matches.lengths[this.matches.count] = i;
                this.matches.distances[this.matches.count] = delta - 1;
                ++this.matches.count;
                if (i >= niceLen) {
                    break;
                }
            }
        }

        return this.matches;
    }

    @Override
    public void skip(int count) {
        // Does the same bookkeeping as getMatches without searching; the link is read before
        // storePosition, so it points to an earlier position.
        assert count >= 0;
        while(count-- > 0) {
            int len = this.advanceWindow();
            if (len != 0) {
                this.hashChain.computeHashes(this.buffer, this.readPos);
                this.head[this.cursor] = this.hashChain.bigMatch();
                this.hashChain.storePosition(this.position);
            }
        }
    }
}
