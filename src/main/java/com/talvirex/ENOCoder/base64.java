package com.talvirex.ENOCoder;

import java.util.Base64;

/**
 * Standard base64 with '=' padding and no line breaks.
 */
public class base64 {
	public static byte[] encode(byte[] data){
		return Base64.getEncoder().encode(data);
	}
}
