package com.dc;

import java.security.MessageDigest;

import com.talvirex.ENOCoder.Hex;

public class SHA1Digest {
	public byte[] digestBits;
	private MessageDigest md;

	public SHA1Digest() {
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void init() {
		md.reset();
		digestBits = null;
	}

	/**
	 * Feeds the low 8 bits of each char as one byte.
	 */
	public void updateASCII(String s) {
		for (int i = 0; i < s.length(); i++)
			md.update((byte) s.charAt(i));
	}

	/**
	 * Fills digestBits with the 20-byte digest.
	 */
	public void finish() {
		digestBits = md.digest();
	}

	/**
	 * The digest as 40 lower-case hex digits.
	 */
	public String digout() {
		return Hex.encode(digestBits);
	}
}
