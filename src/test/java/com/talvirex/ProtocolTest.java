package com.talvirex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.talvirex.protocol.ENOCoder;

public class ProtocolTest {
	@Test
	public void frameRoundTripsAndCorruptionIsRefused() {
		byte[] data = "tc_mfuncno=100&tc_sfuncno=1&x=y".getBytes(StandardCharsets.US_ASCII);
		byte[] frame = new ENOCoder(ENOCoder.TERMTYPE_KJAVA, (short) 1, null).Encode((short) 100, (short) 1, (short) 0, (short) 0, data);
		// big-endian on the wire: tag "ENO " then version 0x0121
		assertEquals(0x01, frame[9]);
		assertEquals(0x21, frame[10]);

		// a frame after three stray bytes, followed by the start of the next one
		byte[] buf = new byte[3 + frame.length + 4];
		System.arraycopy(frame, 0, buf, 3, frame.length);
		ENOCoder coder = new ENOCoder(ENOCoder.TERMTYPE_KJAVA, (short) 1, null);
		assertEquals(3 + frame.length, coder.checkReceivedLen(buf, buf.length));
		byte[] pkg = coder.checkReceived(buf, buf.length);
		assertArrayEquals(data, coder.Decode(pkg));
		assertEquals(100, coder.getRecvMainFunc());
		assertEquals(1, coder.getRecvSubFuncNo());

		// an incomplete frame is not taken yet
		assertNull(coder.checkReceived(frame, frame.length - 1));
		assertEquals(0, coder.checkReceivedLen(frame, frame.length - 1));

		// a changed data byte no longer matches the checksum
		pkg[pkg.length - 1] ^= 0x40;
		try {
			coder.Decode(pkg);
			fail("corrupted frame decoded");
		} catch (Exception e) {
			assertEquals("数据接收不全!", e.getMessage());
		}
	}
}
