package FenraRel;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Huffman code of one deflate alphabet: symbol frequencies in, code lengths of at most maxBits and
 * canonical codes (RFC 1951, 3.2.2) out; the lengths go into a block header with the run-length
 * codes 16, 17 and 18 of the code-length alphabet (3.2.7).
 */
class HuffmanTree {

   public int[] frequencies;

   public byte[] lengths;

   // Codes stored bit-reversed, since deflate sends a code's most significant bit first.
   private int[] codes;

   private int maxBits;

   private BitOutput output;

   HuffmanTree(int symbolCount, int maxBits) {
      this.frequencies = new int[symbolCount];
      this.lengths = new byte[symbolCount];
      this.codes = new int[symbolCount];
      this.maxBits = maxBits;
   }

   /**
    * Forgets the lengths, codes and output of the last build; the frequencies are kept.
    */
   public void clear() {
      for (int i = 0; i < this.lengths.length; i++) {
         this.lengths[i] = 0;
         this.codes[i] = 0;
      }
      this.output = null;
   }

   /**
    * Builds the code lengths from the frequencies and then the canonical codes. At least two
    * symbols get a code (the lowest unused ones are added), so the code is complete even when the
    * block holds one symbol of this alphabet or none. While the tree is deeper than maxBits, the
    * weights are halved, none below 1, and the tree is built again.
    */
   public void build() {
      // Assumes at least two symbols, since the loop below needs two slots that can get a weight.
      int symbolCount = this.frequencies.length;
      int[] weights = new int[symbolCount];
      int used = 0;
      for (int i = 0; i < symbolCount; i++) {
         weights[i] = this.frequencies[i];
         if (weights[i] > 0) {
            used++;
         }
      }
      // Takes the lowest symbols with weight 0 until two have a weight; symbols that already have
      // one are left alone.
      for (int i = 0; used < 2; i++) {
         if (weights[i] == 0) {
            weights[i] = 1;
            used++;
         }
      }
      Comparator<TreeNode> byWeight = new Comparator<TreeNode>() {
         public int compare(TreeNode a, TreeNode b) {
            return Integer.compare(a.weight, b.weight);
         }
      };
      while (true) {
         PriorityQueue<TreeNode> queue = new PriorityQueue<TreeNode>(symbolCount, byWeight);
         for (int i = 0; i < symbolCount; i++) {
            this.lengths[i] = 0;
            if (weights[i] > 0) {
               queue.add(new TreeNode(weights[i], i));
            }
         }
         // Merging the two lightest nodes each time yields the optimal tree for the current
         // weights.
         while (queue.size() > 1) {
            queue.add(new TreeNode(queue.poll(), queue.poll()));
         }
         queue.poll().fillCodes(this.lengths, 0);
         int deepest = 0;
         for (int i = 0; i < symbolCount; i++) {
            deepest = Math.max(deepest, this.lengths[i]);
         }
         if (deepest <= this.maxBits) {
            break;
         }
         for (int i = 0; i < symbolCount; i++) {
            // Rounding up keeps a weight of 1 at 1, so no used symbol loses its code: 5 becomes 3,
            // 1 stays 1, 0 stays 0.
            weights[i] = (weights[i] + 1) / 2;
         }
      }
      int[] lengthCounts = new int[this.maxBits + 1];
      for (int i = 0; i < symbolCount; i++) {
         lengthCounts[this.lengths[i]]++;
      }
      // Unused symbols have length 0 and must not move the first code of the shortest length.
      lengthCounts[0] = 0;
      int[] nextCode = new int[this.maxBits + 1];
      int code = 0;
      for (int bits = 1; bits <= this.maxBits; bits++) {
         // Lengths {1, 2, 2} give nextCode[1] = 0 and nextCode[2] = (0 + 1) << 1 = 2, so the codes
         // are 0, 10 and 11.
         code = (code + lengthCounts[bits - 1]) << 1;
         nextCode[bits] = code;
      }
      for (int i = 0; i < symbolCount; i++) {
         int length = this.lengths[i];
         if (length != 0) {
            // A 3-bit code 110 becomes 011, whose lowest bit goes out first and so sends 1, 1, 0.
            this.codes[i] = Integer.reverse(nextCode[length]++) >>> (32 - length);
         }
      }
   }

   /**
    * Number of code lengths sent for this tree: up to the last symbol that has a code.
    */
   public int usedCount() {
      int count = this.lengths.length;
      // Trailing zero lengths are not sent; the header gives this count.
      while (count > 0 && this.lengths[count - 1] == 0) {
         count--;
      }
      return count;
   }

   /**
    * Counts into codeLengths the code-length symbols that write will send for this tree.
    */
   public void buildLengths(CodeLengthTree codeLengths) {
      // Each symbol stands for at least one length, so these arrays never need more room than the
      // lengths.
      int[] symbols = new int[this.lengths.length];
      int[] extras = new int[this.lengths.length];
      int count = this.lengthSymbols(symbols, extras);
      for (int i = 0; i < count; i++) {
         codeLengths.frequencies[symbols[i]]++;
      }
   }

   /**
    * Writes this tree's code lengths with the codes of codeLengths, each run code followed by its
    * repeat count in 2, 3 or 7 extra bits.
    */
   public void write(BitOutput output, CodeLengthTree codeLengths) throws EncodeException {
      int[] symbols = new int[this.lengths.length];
      int[] extras = new int[this.lengths.length];
      int count = this.lengthSymbols(symbols, extras);
      // encode writes to the output named by writeCodes, so this must come before the loop.
      codeLengths.writeCodes(output);
      for (int i = 0; i < count; i++) {
         codeLengths.encode(symbols[i]);
         if (symbols[i] == 16) {
            output.writeBits(extras[i], 2);
         } else if (symbols[i] == 17) {
            output.writeBits(extras[i], 3);
         } else if (symbols[i] == 18) {
            output.writeBits(extras[i], 7);
         }
      }
   }

   /**
    * Makes encode write this tree's codes to output; writes nothing itself.
    */
   public void writeCodes(BitOutput output) {
      this.output = output;
   }

   public void encode(int symbol) throws EncodeException {
      this.output.writeBits(this.codes[symbol], this.lengths[symbol]);
   }

   /**
    * Turns the first usedCount lengths into code-length symbols: 18 repeats a zero 11..138 times,
    * 17 repeats it 3..10 times, and 16 repeats the previous length 3..6 times.
    */
   private int lengthSymbols(int[] symbols, int[] extras) {
      int end = this.usedCount();
      int count = 0;
      int i = 0;
      while (i < end) {
         int length = this.lengths[i];
         int run = 1;
         // A run stops at usedCount, so trailing zeros are never sent.
         while (i + run < end && this.lengths[i + run] == length) {
            run++;
         }
         i += run;
         if (length == 0) {
            // Zeros go in chunks of at most 138. A run of 140 gives 18 with extra 127 and two
            // plain zeros.
            while (run >= 11) {
               int n = Math.min(run, 138);
               symbols[count] = 18;
               extras[count++] = n - 11;
               run -= n;
            }
            if (run >= 3) {
               symbols[count] = 17;
               extras[count++] = run - 3;
               run = 0;
            }
         } else {
            // 16 repeats the previous length, so the first one is sent itself. A run of 9 fives
            // gives 5, 16 with extra 3 and then 5, 5.
            symbols[count++] = length;
            run--;
            while (run >= 3) {
               int n = Math.min(run, 6);
               symbols[count] = 16;
               extras[count++] = n - 3;
               run -= n;
            }
         }
         // Remainders shorter than 3 are sent as plain lengths.
         while (run-- > 0) {
            symbols[count++] = length;
         }
      }
      return count;
   }
}
