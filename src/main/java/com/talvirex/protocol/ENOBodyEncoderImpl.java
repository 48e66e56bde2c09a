package com.talvirex.protocol;

import com.lorvoza.android.system.SystemHUB;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The body encoder SystemHUB.getEncoder() returns. Compress 0x11 and 0x12 are zlib; encrypt 0x24
 * is Blowfish/ECB over the data zero-padded to a multiple of 8 bytes (decoding keeps the padding).
 * Any other flag, or a failure, gives null.
 */
public class ENOBodyEncoderImpl implements ENOBodyEncoder {
	public byte[] compressData(byte[] pData, byte bEncrypt, boolean bEncode) {
		if (bEncrypt != ENCODE_COMPRESS && bEncrypt != 0x12)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			OutputStream z = bEncode ? new DeflaterOutputStream(out) : new InflaterOutputStream(out);
			z.write(pData);
			z.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/** A null keySZ means the session key, SystemHUB.m_bfKey. */
	public byte[] encryptData(byte[] pData, byte bEncrypt, byte[] keySZ, boolean bEncode) {
		if (bEncrypt != 0x24)
			return null;
		try {
			if (keySZ == null)
				keySZ = SystemHUB.m_bfKey.getBytes();
			Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
			c.init(bEncode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(keySZ, "Blowfish"));
			return c.doFinal(bEncode ? Arrays.copyOf(pData, (pData.length + 7) / 8 * 8) : pData);
		} catch (Exception e) {
			return null;
		}
	}
}
