/*
 * Builds 12000 bytes and compares the MatchList at every position with a brute-force search over
 * the last 4096 bytes. Reported lengths must rise strictly above 1, each match must really repeat
 * earlier bytes within range, and when the plain search finds at least 4 bytes the longest
 * reported match must equal it.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;
import org.junit.jupiter.api.Test;

class LzMatchFinderTest {

    @Test
    void matchesAgreeWithPlainSearch() {
        Random random = new Random(11);
        String[] words = {"bucket ", "object ", "the ", "storage ", "cloud ", "a", "\n"};
        byte[] data = new byte[12000];
        for (int i = 0; i < data.length; ) {
            byte[] word = words[random.nextInt(words.length)].getBytes();
            for (int j = 0; j < word.length && i < data.length; j++) {
                // The index i++ is evaluated before the right side, so i has already moved on:
                // from index 8000 on the bytes are random values 0 to 3, which gives many short
                // repeats.
                data[i++] = i > 8000 ? (byte) random.nextInt(4) : word[j];
            }
        }
        int dictSize = 4096;
        LzMatchFinder finder = new LzMatchFinder(dictSize, 0, 0, 273, 273, dictSize);
        assertEquals(data.length, finder.fillWindow(data, 0, data.length));
        finder.setFinishing();
        for (int pos = 0; pos < data.length; pos++) {
            MatchList matches = finder.getMatches();
            // Each getMatches call advances readPos by one, starting at 0.
            assertEquals(pos, finder.readPos);
            int limit = Math.min(273, data.length - pos);
            int best = 0;
            // Keeping distance at or below pos keeps pos + len - distance from going negative.
            for (int distance = 1; distance <= Math.min(pos, dictSize); distance++) {
                int len = 0;
                while (len < limit && data[pos + len - distance] == data[pos + len]) {
                    len++;
                }
                best = Math.max(best, len);
            }
            int previous = 1;
            for (int i = 0; i < matches.count; i++) {
                int len = matches.lengths[i];
                // The finder stores distances zero-based, so 0 means the byte just before pos.
                int distance = matches.distances[i] + 1;
                assertTrue(len > previous && distance <= Math.min(pos, dictSize), "at " + pos);
                for (int k = 0; k < len; k++) {
                    assertEquals(data[pos + k - distance], data[pos + k], "at " + pos);
                }
                previous = len;
            }
            if (best >= 4 && pos + 4 <= data.length) {
                assertEquals(best, previous, "longest at " + pos);
            }
        }
    }
}
