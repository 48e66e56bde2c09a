package com.talvirex.ENOCoder;

import java.security.MessageDigest;

public class MD5 {
	private MessageDigest md;

	public MD5(){
		try{
			md = MessageDigest.getInstance("MD5");
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	public void update(byte[] in, int off, int len){
		md.update(in, off, len);
	}

	/**
	 * Writes the 16-byte digest at outOff and resets for the next message.
	 */
	public int doFinal(byte[] out, int outOff){
		try{
			return md.digest(out, outOff, 16);
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
}
