/*
 * Round-trips text through StreamCipherEngine in four modes, using a fresh instance for each call.
 * It then checks one ECB block against Bouncy Castle's XTEAEngine with the same key.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.jupiter.api.Test;

class StreamCipherEngineTest
{
	static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
	static final byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };

	@Test
	void modesRoundTripOverTheXteaBlock() throws Exception
	{
		byte[] text = "sixteen byte msg and a tail".getBytes(StandardCharsets.US_ASCII);
		// flags: 0 CBC, 1 ECB (whole blocks), 2 CFB, 3 OFB
		for (int flags = 0; flags < 4; flags++) {
			// CBC and ECB get 16 bytes, two whole 8-byte blocks; the stream modes take the full
			// 27-byte text.
			byte[] plain = flags < 2 ? Arrays.copyOf(text, 16) : text;
			byte[] cipher = new StreamCipherEngine(KEY, IV, 0, 8, 32, 0, flags).encrypt(plain);
			assertFalse(Arrays.equals(plain, cipher));
			assertArrayEquals(plain, new StreamCipherEngine(KEY, IV, 0, 8, 32, 0, flags).decrypt(cipher), "flags " + flags);
		}
		XTEAEngine xtea = new XTEAEngine();
		xtea.init(true, new KeyParameter(KEY));
		byte[] expected = new byte[8];
		xtea.processBlock(IV, 0, expected, 0);
		// With flags 1 and no IV, encrypting one 8-byte block must equal XTEAEngine's output for
		// that block.
		assertArrayEquals(expected, new StreamCipherEngine(KEY, null, 0, 0, 32, 0, 1).encrypt(IV));
	}
}
