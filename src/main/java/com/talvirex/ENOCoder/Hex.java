/*
 * Converts between byte arrays and lowercase hex strings of two digits per byte; hexTo maps one
 * digit to 0–15.
 */
package com.talvirex.ENOCoder;

public class Hex {
	public static byte[] decode(String h){
		// An odd-length input drops its final digit.
		byte[] b= new byte[h.length()/2];
		for (int i=0;i<b.length;i++){
			b[i] = (byte) (hexTo(h.charAt(i*2))<<4);
			b[i] += hexTo(h.charAt(1+i*2));
		}
		return b;
	}
	
	public static String encode(byte []b){
		StringBuffer sb = new StringBuffer();
		for (int i=0;i<b.length;i++){
			// Masking keeps negative bytes unsigned, so -1 becomes ff.
			String t= Integer.toHexString(b[i]&0x0ff);
			if (t.length()<2){
				sb.append("0");
			}
			sb.append(t);
		}
		return sb.toString();
	}

	public static byte hexTo(char h){
		if (h>='0' && h<='9'){
			return (byte)(h-'0');
		}
		if (h>='a' && h<='f'){
			return (byte)(h-'a'+10);
		}
		if (h>='A' && h<='F'){
			return (byte)(h-'A'+10);
		}
		return 0;
	}
	
	public static void main(String args[]){
		Hex h = new Hex();
	}
}
