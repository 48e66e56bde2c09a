package com.talvirex.ENOCoder;

/**
 * Encrypts with the broker's RSA public key, which is shipped here as a hex blob:
 * 0-5 "ENOKEY", 6-9 modulus bits, 10-13 payload length, 14-29 MD5 of the payload (all checked by
 * RSA_KEYHEAD), then the payload: a 2-byte length and e, a 2-byte length and the modulus, as
 * unsigned big-endian numbers.
 */
public class RSA {
	private static final String PUBLIC_KEY =
		"454e4f4b455900000400000000872441c949fc589253f93f8a8e1aa451a900030100010080aeab3e" +
		"99d4696414b35a1b4ec8f0eed60fbb636a85749df731d07c29b59e9ea4aa99e187b4420b21602c0a" +
		"d8aa1fe38799eb18e3f641847f6fd6ecd3d89863a6594412aa184ff2f7a82ee81fd37c550efa017b" +
		"f7f59622fdd57279de5bc12c084d84b599a8d909f923c60440f2177c493d27fc638e1054131ad4a6" +
		"8787c40cb1";

	private RSA_public_key key = new RSA_public_key();
	private int modLen;

	public boolean loadPublicKey(){
		byte[] buf = Hex.decode(PUBLIC_KEY);
		if(!new RSA_KEYHEAD().check(buf, buf.length))
			return false;
		int pos = RSA_KEYHEAD.KEYHEAD_LENGTH;
		int len = ((buf[pos]&0xFF)<<8)|(buf[pos+1]&0xFF);
		key.e = new vlong(buf, pos+2, len);
		pos += 2+len;
		modLen = ((buf[pos]&0xFF)<<8)|(buf[pos+1]&0xFF);
		key.m = new vlong(buf, pos+2, modLen);
		return true;
	}

	/**
	 * Textbook RSA: the data, read as one unsigned big-endian number smaller than the modulus, to
	 * the power e modulo m, written left-padded to the modulus length.
	 */
	public byte[] encode(byte[] data){
		return key.encrypt(new vlong(data, 0, data.length)).toBytes(modLen);
	}
}
