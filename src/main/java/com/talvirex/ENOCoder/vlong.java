package com.talvirex.ENOCoder;

import java.math.BigInteger;

/**
 * Non-negative big integer, read from and written as unsigned big-endian bytes.
 */
public class vlong {
	public BigInteger value;

	public vlong(){
		value = BigInteger.ZERO;
	}

	public vlong(BigInteger value){
		this.value = value;
	}

	public vlong(byte[] b, int off, int len){
		byte[] mag = new byte[len];
		System.arraycopy(b, off, mag, 0, len);
		value = new BigInteger(1, mag);
	}

	/**
	 * The value as len bytes, left-padded with zeros.
	 */
	public byte[] toBytes(int len){
		byte[] b = value.toByteArray();
		byte[] r = new byte[len];
		int n = Math.min(b.length, len);
		System.arraycopy(b, b.length-n, r, len-n, n);
		return r;
	}
}
