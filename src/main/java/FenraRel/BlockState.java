package FenraRel;

/**
 * Pairs a cipher state with a working block of 16 ints.
 */
class BlockState
{
   public CipherState state = new CipherState();

   // Sixteen-word working buffer.
   public int[] workBlock = new int[16];
}
