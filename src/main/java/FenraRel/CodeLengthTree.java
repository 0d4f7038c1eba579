package FenraRel;

/**
 * The Huffman tree of a deflate block header's code-length alphabet (RFC 1951, 3.2.7).
 */
class CodeLengthTree extends HuffmanTree {

   CodeLengthTree(int symbolCount, int maxBits) {
      // The symbol count and longest code length come from the caller and are not fixed here.
      super(symbolCount, maxBits);
   }
}
