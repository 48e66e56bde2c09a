/*
 * Checks the body encoder's two transforms. encryptData encrypts under flag 0x24 with the given
 * key, and decrypts with the given key or, when the key is null, with SystemHUB.m_bfKey.
 * compressData round-trips under flags 0x11 and 0x12. Any other flag, and input that cannot be
 * undone, gives null rather than an exception.
 */
package com.talvirex.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import com.lorvoza.android.system.SystemHUB;

public class ENOBodyEncoderImplTest {
	ENOBodyEncoder enc = new ENOBodyEncoderImpl();
	byte[] data = "tc_mfuncno=100&x=1".getBytes();

	@Test
	public void blowfishRoundTripsZeroPaddedAndDecodesWithTheSessionKey() {
		SystemHUB.m_bfKey = "k3y-0f-session";
		byte[] c = enc.encryptData(data, (byte) 0x24, SystemHUB.m_bfKey.getBytes(), true);
		// The 18 bytes of data are zero-padded to 24, whole 8-byte cipher blocks, so decrypting
		// gives back the padded copy and not the bare 18 bytes.
		assertEquals(24, c.length);
		assertArrayEquals(Arrays.copyOf(data, 24), enc.encryptData(c, (byte) 0x24, null, false));
		assertArrayEquals(Arrays.copyOf(data, 24), enc.encryptData(c, (byte) 0x24, "k3y-0f-session".getBytes(), false));
		// 23 bytes is not a multiple of the block size, so decryption returns null.
		assertNull(enc.encryptData(Arrays.copyOf(c, 23), (byte) 0x24, null, false));
		assertNull(enc.encryptData(data, (byte) 0x21, null, true));
	}

	@Test
	public void zlibRoundTripsAndRejectsGarbage() {
		for (byte flag : new byte[] {0x11, 0x12})
			assertArrayEquals(data, enc.compressData(enc.compressData(data, flag, true), flag, false));
		// Bytes that were never compressed cannot be inflated, so the result is null.
		assertNull(enc.compressData(data, (byte) 0x12, false));
		assertNull(enc.compressData(data, (byte) 0x13, true));
	}
}
