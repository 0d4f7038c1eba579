/*
 * Compresses five inputs with an LzMatchFinder feeding a DeflateBlockEncoder, writes the blocks
 * through BitOutput, and checks that the JDK Inflater gives back each input exactly. At each
 * position the longest match of at least 3 bytes becomes a length and distance symbol; otherwise
 * one literal is added. Whenever an add reports the encoder full, a non-final block is written and
 * the encoder is reset before more symbols go in. The empty input never enters the loop, so it
 * produces only the final block.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class DeflateBlockEncoderTest {

    @Test
    void blocksInflateToTheSameBytes() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 800; i++) {
            text.append("Object ").append(i * 7919 % 1000).append(" of bucket b").append(i % 13).append(".\n");
        }
        byte[] random = new byte[40000];
        new Random(11).nextBytes(random);
        byte[] runs = new byte[70000];
        for (int i = 0; i < runs.length; i++) {
            runs[i] = (byte) (i / 9000);
        }
        // Byte k appears 1, 2, 3, 5, 8... times; sent as literals only, its plain Huffman
        // tree is deeper than the 15 bits deflate allows.
        byte[] skewed = new byte[30000];
        // b = a + (a = b) reads the old a before assigning it: from a=1, b=2 it leaves a=2, b=3,
        // so the run length a goes 1, 2, 3, 5, 8 as k rises.
        for (int i = 0, a = 1, b = 2, k = 0; i < skewed.length; k++, b = a + (a = b)) {
            for (int j = 0; j < a && i < skewed.length; j++) {
                skewed[i++] = (byte) k;
            }
        }
        byte[][] inputs = {text.toString().getBytes(), random, runs, skewed, new byte[0]};
        for (byte[] data : inputs) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            BitOutput output = new BitOutput(bytes);
            DeflateBlockEncoder encoder = new DeflateBlockEncoder();
            LzMatchFinder finder = new LzMatchFinder(32768, 0, 0, 258, 258, 0);
            finder.fillWindow(data, 0, data.length);
            finder.setFinishing();
            for (int pos = 0; pos < data.length; ) {
                MatchList matches = finder.getMatches();
                int len = matches.count == 0 ? 0 : matches.lengths[matches.count - 1];
                boolean full;
                // This compares references, so only the skewed array is sent as literals.
                if (len >= 3 && data != skewed) {
                    // The last entry is the longest match; the finder's distances are zero-based,
                    // hence the +1.
                    full = encoder.addMatch(len, matches.distances[matches.count - 1] + 1);
                    // getMatches already moved past the first byte of the match, so only len - 1
                    // positions are left to skip.
                    finder.skip(len - 1);
                    pos += len;
                } else {
                    full = encoder.addLiteral(data[pos++] & 255);
                }
                if (full) {
                    encoder.writeBlock(output, false);
                    encoder.reset();
                }
            }
            // A final block is always written, so even empty input gives a stream the Inflater can
            // finish.
            encoder.writeBlock(output, true);
            output.flush();
            // true selects raw deflate, with no zlib header or checksum around the blocks.
            Inflater inflater = new Inflater(true);
            inflater.setInput(bytes.toByteArray());
            // The spare byte makes any output longer than the input show up as a length mismatch.
            byte[] result = new byte[data.length + 1];
            int n = inflater.inflate(result);
            assertArrayEquals(data, Arrays.copyOf(result, n));
            assertTrue(inflater.finished());
        }
    }
}
