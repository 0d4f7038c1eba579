/*
 * For each group, runs one exchange between two HybridKemKeyPair instances and checks the lengths
 * of both shares, where the EC key sits in the client share, and that both sides derive equal EC
 * and KEM secrets.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class HybridKemKeyPairTest
{
	@Test
	void clientShareAndServerResponseGiveBothSidesTheSameSecrets() throws Exception
	{
		// group, EC share length, client share length, server share length
		int[][] groups = { { 0x11EC, 32, 1216, 1120 }, { 0x11EB, 65, 1249, 1153 }, { 0x11ED, 97, 1665, 1665 } };
		for (int[] g : groups) {
			HybridKemKeyPair client = new HybridKemKeyPair();
			client.setGroup(g[0]);
			client.generateKeys();
			byte[] clientShare = client.getEncodedPublicKey();

			HybridKemKeyPair server = new HybridKemKeyPair();
			server.setGroup(g[0]);
			// The server takes the client share before generateKeys, and its encoded public key is
			// the response the client then consumes.
			server.setPublicKey(clientShare);
			server.generateKeys();
			byte[] serverShare = server.getEncodedPublicKey();
			client.setPublicKey(serverShare);

			// Minus the EC part, the client share keeps 1184 bytes for the first two groups and
			// 1568 for the third; the server share keeps 1088, 1088 and 1568.
			assertEquals(g[2], clientShare.length);
			assertEquals(g[3], serverShare.length);
			// X25519MLKEM768 puts the ML-KEM part first, the others the EC part.
			byte[] ecPart = g[0] == 0x11EC ? Arrays.copyOfRange(clientShare, clientShare.length - g[1], clientShare.length)
					: Arrays.copyOf(clientShare, g[1]);
			assertArrayEquals(client.ecKey.getPublicKey(), ecPart);
			assertArrayEquals(client.ecKey.getSharedSecret(), server.ecKey.getSharedSecret());
			assertArrayEquals(client.kemKey.getSharedSecret(), server.kemKey.getSharedSecret());
			assertEquals(32, client.kemKey.getSharedSecret().length);
		}
	}
}
