/*
 * Applies a block cipher over 8-byte blocks, with the key expanded into four round-key ints and
 * the rounds and counter fixed at construction. processBlock enciphers the block for mode 3 or 4
 * and deciphers it for any other mode.
 */
package FenraRel;

class StreamCipherEngine extends CipherModeBase
{
	
	// state for data processing.
	private int[] roundKeys = new int[4];
	private int rounds = 32;
	private int counter = 0;

	StreamCipherEngine(
		byte[]	key,
		byte[]  iv,
		int     ivOff,
		int 	ivLen,
		int 	rounds,
		int 	counter,
		int     flags)
	{
		super( iv, 8, 8, ivOff, ivLen, flags );
		BlockCipherCore.expandKey(key,roundKeys);
		this.rounds = rounds;
		this.counter = counter;
		// Both flags are set here because the constructor always receives both the key and the IV.
		keySet = true;
		ivSet = true;
	}

	@Override
	protected void processBlock() throws Exception {
		if(mode == 4 || mode == 3)
		{
			BlockCipherCore.encipher(block, roundKeys, rounds, counter);
		}
		else{
			BlockCipherCore.decipher(block, roundKeys, rounds, counter);
		}
	}
}
