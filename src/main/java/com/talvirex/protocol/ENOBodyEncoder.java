/*
 * Pluggable compress and encrypt steps: bEncode true transforms outgoing data, false reverses it;
 * ENOCoder skips a step whose mode is ENCODE_NONE.
 */
package com.talvirex.protocol;

public interface ENOBodyEncoder {
	public final static byte ENCODE_NONE = 0,
			ENCODE_ENCODER = (byte)0x22,
			ENCODE_ENCRYPT = (byte)0x21,
			ENCODE_COMPRESS = (byte)0x11;

	public byte[] compressData(byte[] pData, byte bEncrypt, boolean bEncode);
	public byte[] encryptData(byte[]pData, byte bEncrypt, byte[] keySZ, boolean bEncode);
}
