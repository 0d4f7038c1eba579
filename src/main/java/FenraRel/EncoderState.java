/*
 * Groups working state built from one bufferSize: a MatchHashTable, head and tail Uint64 arrays of
 * that size, and a node array and byte buffer four times that size, with every Uint64 slot created
 * up front.
 */
package FenraRel;

class EncoderState {

   public MatchHashTable hashTable;

   public Uint64[] headNodes;

   public Uint64[] tailNodes;

   public Uint64[] nodes;

   public byte[] buffer;

   public int count;

   public EncoderState(int bufferSize) {
      this.hashTable = new MatchHashTable(bufferSize);
      this.headNodes = new Uint64[bufferSize];
      this.tailNodes = new Uint64[bufferSize];
      for (int i = 0; i < bufferSize; i++) {
         this.headNodes[i] = new Uint64();
         this.tailNodes[i] = new Uint64();
      }
      this.nodes = new Uint64[bufferSize * 4];
      for (int i = 0; i < bufferSize * 4; i++) {
         this.nodes[i] = new Uint64();
      }
      this.buffer = new byte[bufferSize * 4];
      this.count = 0;
   }
}
