/*
 * Encodes a SignatureTarget and a NotationData subpacket with Bouncy Castle, feeds the bytes to
 * HashPacket and NameValueProperty through setEncoded, and checks each decoded field.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;

import org.bouncycastle.bcpg.SignatureSubpacket;
import org.bouncycastle.bcpg.sig.NotationData;
import org.bouncycastle.bcpg.sig.SignatureTarget;
import org.junit.jupiter.api.Test;

/** Subpackets written by Bouncy Castle decode here and encode back to the same bytes. */
class SignatureSubpacketTest
{
  private static byte[] encode(SignatureSubpacket subpacket) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // encode writes the subpacket header as well as the body, so setEncoded receives and must
    // reproduce the whole subpacket.
    subpacket.encode(out);
    return out.toByteArray();
  }

  @Test
  void signatureTargetAndNotationDecodeAndEncode() throws Exception
  {
    byte[] hash = CryptoUtils.randomBytes(32);
    // The arguments are: not critical, public-key algorithm 1, hash algorithm 8 and the 32-byte
    // hash, each checked below.
    byte[] target = encode(new SignatureTarget(false, 1, 8, hash));
    HashPacket hashPacket = new HashPacket();
    hashPacket.setEncoded(target);
    assertEquals(1, hashPacket.getPublicKeyAlgorithm());
    assertEquals(8, hashPacket.getHashAlgorithm());
    assertArrayEquals(hash, hashPacket.getHash());
    assertArrayEquals(target, hashPacket.getEncoded());

    // The second argument marks the notation human-readable, which comes back as the top bit of
    // getFlags; the non-ASCII character checks that text decoding and encoding agree.
    byte[] notation = encode(new NotationData(false, true, "note@example.org", "wert \u00e4"));
    NameValueProperty property = new NameValueProperty();
    property.setEncoded(notation);
    assertEquals(0x80000000, property.getFlags());
    assertEquals("note@example.org", property.getName());
    assertEquals("wert \u00e4", property.getValue());
    assertArrayEquals(notation, property.getEncoded());
  }
}
