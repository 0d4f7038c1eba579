/*
 * Checks that AlertMessage encodes with the leading type byte 0xA1, decodes back to the same
 * content, and rejects a buffer whose type byte is 0xA0.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AlertMessageTest
{
	@Test
	void encodesAsTypeA1AndReadsBack()
	{
		AlertMessage sent = new AlertMessage();
		sent.content = new byte[300];
		sent.content[299] = 5;
		byte[] wire = sent.encode();
		assertEquals((byte) 0xA1, wire[0]);

		AlertMessage received = new AlertMessage();
		received.decode(wire);
		assertArrayEquals(sent.content, received.content);

		wire[0] = (byte) 0xA0;
		assertThrows(ProcessingException.class, () -> received.decode(wire));
	}
}
