/*
 * Buffers up to 16384 literal and match symbols, counting literal/length and distance frequencies
 * as they arrive, then writes them out as one DEFLATE block with dynamic Huffman codes. Callers
 * feed symbols through addLiteral and addMatch, whose true return means the buffer has just
 * filled. writeBlock then builds the trees from the counts, emits the block header and code
 * tables, and replays the buffer as codes plus extra bits. writeBlock leaves counts and buffered
 * symbols in place, so reset starts the next block with fresh trees and an empty buffer.
 */
package FenraRel;

public class DeflateBlockEncoder {

   /**
    * The 19 code-length symbols in the order DEFLATE sends their 3-bit lengths; writeBlock trims
    * trailing zero entries of this order.
    */
   byte[] codeLengthOrder;

   HuffmanTree literalTree;

   HuffmanTree distanceTree;

   CodeLengthTree codeLengthTree;

   /**
    * Per buffered symbol, a literal byte or a match length minus 3; distances holds 0 for
    * literals, which is how writeBlock tells the two apart.
    */
   byte[] literals;

   short[] distances;

   int symbolCount;

   public DeflateBlockEncoder() {
      codeLengthOrder = new byte[19];
      codeLengthOrder[0] = 16;
      codeLengthOrder[1] = 17;
      codeLengthOrder[2] = 18;
      codeLengthOrder[3] = 0;
      codeLengthOrder[4] = 8;
      codeLengthOrder[5] = 7;
      codeLengthOrder[6] = 9;
      codeLengthOrder[7] = 6;
      codeLengthOrder[8] = 10;
      codeLengthOrder[9] = 5;
      codeLengthOrder[10] = 11;
      codeLengthOrder[11] = 4;
      codeLengthOrder[12] = 12;
      codeLengthOrder[13] = 3;
      codeLengthOrder[14] = 13;
      codeLengthOrder[15] = 2;
      codeLengthOrder[16] = 14;
      codeLengthOrder[17] = 1;
      codeLengthOrder[18] = 15;
      this.literalTree = new HuffmanTree(286, 15);
      this.distanceTree = new HuffmanTree(30, 15);
      this.codeLengthTree = new CodeLengthTree(19, 7);
      this.literals = new byte[0x4000];
      this.distances = new short[0x4000];
      this.symbolCount = 0;
   }

   public void reset() {
      this.literalTree = new HuffmanTree(286, 15);
      this.distanceTree = new HuffmanTree(30, 15);
      this.codeLengthTree = new CodeLengthTree(19, 7);
      for (int i = 0; i < 0x4000; i++) {
         this.literals[i] = 0;
         this.distances[i] = 0;
      }
      this.symbolCount = 0;
   }

   /**
    * Maps a match length already reduced by 3 to its literal/length symbol; each halving while the
    * value is 8 or more moves four symbols up. Example: length 13 is stored as 10, one halving
    * gives 5, and 257+4+5 = 266. The value 255, length 258, has its own symbol 285.
    */
   private int lengthSymbol(int length) {
      if (length == 255) {
         return 285;
      } else {
         int symbol;
         for (symbol = 257; length >= 8; length >>= 1) {
            symbol += 4;
         }
         return symbol + length;
      }
   }

   /**
    * Binary search on distance-1 for the distance symbol, two symbols per doubling. Example:
    * distance 5 gives 4, which is above 3, so code becomes 2 and 4>>1 = 2, result 4.
    */
   private int distanceSlot(int distance) {
      distance--;
      int code = 0;
      if (distance > 511) {
         code += 16;
         distance >>= 8;
      }
      if (distance > 31) {
         code += 8;
         distance >>= 4;
      }
      if (distance > 7) {
         code += 4;
         distance >>= 2;
      }
      if (distance > 3) {
         code += 2;
         distance >>= 1;
      }
      return code + distance;
   }

   public boolean addLiteral(int value) {
      // Precondition: value is 0-255 and fewer than 16384 symbols are buffered; the true return
      // marks the buffer as full.
      this.literals[this.symbolCount] = (byte) value;
      this.distances[this.symbolCount] = 0;
      this.symbolCount++;
      HuffmanTree tree = this.literalTree;
      tree.frequencies[value]++;
      return this.symbolCount == 0x4000;
   }

   public boolean addMatch(int length, int distance) {
      this.literals[this.symbolCount] = (byte) (length - 3);
      // A short stores distances above 32767 as negative values; writeBlock restores them by
      // masking with 65535.
      this.distances[this.symbolCount] = (short) distance;
      this.symbolCount++;
      HuffmanTree tree = this.literalTree;
      tree.frequencies[this.lengthSymbol(length - 3)]++;
      tree = this.distanceTree;
      tree.frequencies[this.distanceSlot(distance)]++;
      return this.symbolCount == 0x4000;
   }

   public void writeBlock(BitOutput output, boolean last) throws EncodeException {
      // Counts one end-of-block symbol, emitted after the buffered symbols, so that symbol gets a
      // code.
      this.literalTree.frequencies[256]++;
      this.literalTree.clear();
      this.distanceTree.clear();
      this.literalTree.build();
      this.distanceTree.build();
      this.literalTree.buildLengths(this.codeLengthTree);
      this.distanceTree.buildLengths(this.codeLengthTree);
      this.codeLengthTree.build();
      // Starting from the minimum of 4, the scan from index 18 downward stops at the highest
      // position in codeLengthOrder with a nonzero length and keeps every entry up to it.
      int codeLengthCount = 4;
      for (int i = 18; i > codeLengthCount; i--) {
         if (this.codeLengthTree.lengths[this.codeLengthOrder[i]] != 0) {
            codeLengthCount = i + 1;
         }
      }
      // Block header: final-block flag, block type 2 for dynamic Huffman, then the literal/length,
      // distance and code-length counts minus their minimums.
      output.writeBits(last ? 1 : 0, 1);
      output.writeBits(2, 2);
      output.writeBits(this.literalTree.usedCount() - 257, 5);
      output.writeBits(this.distanceTree.usedCount() - 1, 5);
      output.writeBits(codeLengthCount - 4, 4);
      for (int i = 0; i < codeLengthCount; i++) {
         output.writeBits(this.codeLengthTree.lengths[this.codeLengthOrder[i]], 3);
      }
      this.literalTree.write(output, this.codeLengthTree);
      this.distanceTree.write(output, this.codeLengthTree);
      this.literalTree.writeCodes(output);
      this.distanceTree.writeCodes(output);
      for (int i = 0; i < this.symbolCount; i++) {
         if (this.distances[i] == 0) {
            this.literalTree.encode(this.literals[i] & 255);
         } else {
            int length = this.literals[i] & 255;
            int distance = this.distances[i] & 65535;
            int lengthSymbol = this.lengthSymbol(length);
            int distanceSymbol = this.distanceSlot(distance);
            this.literalTree.encode(lengthSymbol);
            // Symbols 261-284 carry (symbol-261)/4 extra bits, the low bits of the stored length;
            // symbol 266 writes 1 bit, 10 & 1 = 0.
            if (lengthSymbol >= 261 && lengthSymbol <= 284) {
               int extraBits = lengthSymbol - 261;
               output.writeBits(length & (1 << extraBits / 4) - 1, extraBits / 4);
            }
            this.distanceTree.encode(distanceSymbol);
            // Distance symbols from 4 up carry (symbol-2)/2 extra bits of distance-1; symbol 4 for
            // distance 5 writes 1 bit, 4 & 1 = 0.
            if (distanceSymbol >= 4) {
               int extraBits = distanceSymbol - 2;
               output.writeBits(distance - 1 & (1 << extraBits / 2) - 1, extraBits / 2);
            }
         }
      }
      this.literalTree.encode(256);
   }
}
