/*
 * Round-trips symmetric-key encrypted session-key packets between this code and Bouncy Castle. The
 * v4 case reads a Bouncy Castle packet, recovers the session key with the passphrase and compares
 * the rewritten bytes. The v6 case writes a packet, reads it back both here and with Bouncy
 * Castle, and expects a wrong passphrase to throw PacketException.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.bouncycastle.bcpg.BCPGInputStream;
import org.bouncycastle.bcpg.SymmetricKeyEncSessionPacket;
import org.bouncycastle.openpgp.operator.bc.BcPBEDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBEKeyEncryptionMethodGenerator;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.junit.jupiter.api.Test;

class SymmetricKeyEncryptedSessionKeyTest
{
  /** v4 with an encrypted session key, written by Bouncy Castle, read, decrypted and written again here. */
  @Test
  void version4SessionKeyDecryptsWithPassphrase() throws Exception
  {
    byte[] sessionKey = CryptoUtils.randomBytes(32);
    // generate encrypts sessionKey under the passphrase for algorithm 9, and getEncoded returns
    // the whole packet including its header.
    byte[] written = new BcPBEKeyEncryptionMethodGenerator("secret".toCharArray())
        .generate(new BcPGPDataEncryptorBuilder(9), sessionKey).getEncoded();

    SymmetricKeyEncryptedSessionKey packet = new SymmetricKeyEncryptedSessionKey();
    packet.setEncoded(written);
    DataBuffer key = new DataBuffer();
    packet.decryptSessionKey("secret", key);

    assertEquals(4, packet.getVersion());
    assertEquals(9, packet.getSymmetricAlgorithm());
    assertArrayEquals(sessionKey, key.getBytes());
    // Same length and body; Bouncy Castle writes an old-format tag octet, this code a new-format one.
    byte[] rewritten = packet.getEncoded();
    assertEquals(0xC3, rewritten[0] & 0xFF);
    // Everything after the first byte must match, so length and body survive the read and write
    // unchanged.
    assertArrayEquals(Arrays.copyOfRange(written, 1, written.length), Arrays.copyOfRange(rewritten, 1, rewritten.length));
  }

  /** v6 with Argon2 and OCB, written here, read back here and by Bouncy Castle. */
  @Test
  void version6AeadSessionKeyReadsBack() throws Exception
  {
    SymmetricKeyEncryptedSessionKey packet = new SymmetricKeyEncryptedSessionKey();
    packet.setSymmetricAlgorithm((byte) 9);
    packet.setAeadAlgorithm((byte) 2);
    // The algorithms are set before decryptSessionKey. On a packet with nothing read in, that call
    // still fills sessionKey, and getEncoded then writes a packet that both readers decrypt to the
    // same key.
    packet.getS2k().setType(4);
    DataBuffer sessionKey = new DataBuffer();
    packet.decryptSessionKey("secret", sessionKey);
    byte[] written = packet.getEncoded();

    SymmetricKeyEncryptedSessionKey readBack = new SymmetricKeyEncryptedSessionKey();
    readBack.setEncoded(written);
    DataBuffer key = new DataBuffer();
    readBack.decryptSessionKey("secret", key);
    assertEquals(6, readBack.getVersion());
    assertArrayEquals(sessionKey.getBytes(), key.getBytes());

    SymmetricKeyEncSessionPacket bc = (SymmetricKeyEncSessionPacket) new BCPGInputStream(
        new ByteArrayInputStream(written)).readPacket();
    BcPBEDataDecryptorFactory factory = new BcPBEDataDecryptorFactory("secret".toCharArray(),
        new BcPGPDigestCalculatorProvider());
    // Bouncy Castle derives the key-encryption key from the passphrase and the packet's S2K, then
    // decrypts the AEAD-protected key, which must equal sessionKey.
    byte[] kek = factory.makeKeyFromPassPhrase(bc.getEncAlgorithm(), bc.getS2K());
    assertArrayEquals(sessionKey.getBytes(), factory.recoverAEADEncryptedSessionData(bc, kek));

    SymmetricKeyEncryptedSessionKey wrong = new SymmetricKeyEncryptedSessionKey();
    wrong.setEncoded(written);
    // A wrong passphrase must fail with code 130, not yield a wrong key.
    PacketException ex = assertThrows(PacketException.class, () -> wrong.decryptSessionKey("wrong", new DataBuffer()));
    assertEquals(130, ex.getCode());
  }
}
